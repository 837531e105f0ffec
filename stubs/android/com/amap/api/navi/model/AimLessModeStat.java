/*
 * Stand-in for AMap navigation's AimLessModeStat (com.amap.api.navi.model), cruise-mode statistics: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
