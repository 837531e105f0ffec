/*
 * Small location helpers: a GCJ-02 to WGS84 converter that wraps CoordinateUtil in latitude-first
 * order, and a check of the GPS provider switch.
 */
package com.sc.arguide.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS工具：火星坐标(GCJ-02)转WGS84，GPS是否开启
 */
public class GPSUtil {

    /**
     * @return {latitude, longitude} in WGS84; points outside China come back unchanged
     */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        double[] lngLat = CoordinateUtil.gcj02towgs84(lon, lat);
        // CoordinateUtil works longitude-first, so both the arguments and the result are swapped
        // to keep this method latitude-first.
        return new double[]{lngLat[1], lngLat[0]};
    }

    /**
     * @return true when the GPS location provider is switched on
     */
    public static boolean isOPenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
