/*
 * Two map modes, COMMON and NAVIGATION, in declaration order.
 */
package com.sc.arguide.bean;

public enum  MapModel {
    COMMON,
    NAVIGATION
}
