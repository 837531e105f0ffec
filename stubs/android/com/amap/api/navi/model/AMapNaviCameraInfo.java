/*
 * Stand-in for AMap navigation's AMapNaviCameraInfo (com.amap.api.navi.model), a traffic camera: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
