/*
 * Stand-in for AMap's AMapLocationListener (com.amap.api.location): told each answer of
 * AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
