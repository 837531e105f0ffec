/*
 * Stand-in for AMap navigation's AMapModelCross (com.amap.api.navi.model), a modelled crossing: a type that
 * AMapNaviListener's stand-in names; it carries nothing here.
 */
package com.amap.api.navi.model;

public class AMapModelCross {
}
