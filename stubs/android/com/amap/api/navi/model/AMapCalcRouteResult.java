/*
 * Stand-in for AMap navigation's AMapCalcRouteResult (com.amap.api.navi.model), the result of a route calculation: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
