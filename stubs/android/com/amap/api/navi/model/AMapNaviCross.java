/*
 * Stand-in for AMap navigation's AMapNaviCross (com.amap.api.navi.model), a crossing picture: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapNaviCross {
}
