/*
 * Stand-in for AMap navigation's AMapNaviLocation (com.amap.api.navi.model): where AMapNavi's
 * stand-in has the device now.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {

    private final NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }

    public NaviLatLng getCoord() {
        return coord;
    }
}
