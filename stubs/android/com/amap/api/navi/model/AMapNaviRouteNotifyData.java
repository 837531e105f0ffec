/*
 * Stand-in for AMap navigation's AMapNaviRouteNotifyData (com.amap.api.navi.model), a route notice: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
