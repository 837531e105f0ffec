/*
 * Stand-in for AMap navigation's AMapServiceAreaInfo (com.amap.api.navi.model), a service area: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
