/*
 * Stand-in for AMap navigation's AMapLaneInfo (com.amap.api.navi.model), lane information: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
