/*
 * Stand-in for AMap navigation's AimLessModeCongestionInfo (com.amap.api.navi.model), congestion in cruise mode: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
