/*
 * Stand-in for AMap navigation's NaviInfo (com.amap.api.navi.model), guidance information: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class NaviInfo {
}
