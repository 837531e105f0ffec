/*
 * Stand-in for AMap navigation's NaviLatLng (com.amap.api.navi.model): a latitude and longitude.
 */
package com.amap.api.navi.model;

/**
 * Unlike AMap's, it has no getters.
 */
public class NaviLatLng {

    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
