/*
 * Stand-in for AMap navigation's AMapNaviTrafficFacilityInfo (com.amap.api.navi.model), a traffic facility: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
