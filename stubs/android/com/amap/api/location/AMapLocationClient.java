/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location): the served 5.5.0 answers only
 * the first request in a process here, so this plain stand-in for the location service takes its
 * fix from Android's own LocationManager. startLocation reads the GPS provider in Hight_Accuracy
 * mode and the network provider in Battery_Saving mode: that provider's last known fix, else the
 * next one it reports, is given to the listener as an AMapLocation with errorCode 0. With no fix
 * within FIX_TIMEOUT_MS (5 s), or without location permission, the listener gets errorCode 13
 * (network location failed). The fix's longitude and latitude are handed on as they come, and
 * the app reads them as GCJ-02, as AMap gives them. One fix per startLocation; callbacks run on
 * the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** How long startLocation waits for a fix before it reports a failure. */
    private static final long FIX_TIMEOUT_MS = 5000;
    private static final int ERROR_LOCATION_FAILED = 13;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopLocation();
            report(location, 0);
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        final String provider = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        final Location failed = new Location(provider);
        try {
            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                mainHandler.post(() -> report(last, 0));
                return;
            }
            locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
            mainHandler.postDelayed(() -> {
                stopLocation();
                report(failed, ERROR_LOCATION_FAILED);
            }, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            mainHandler.post(() -> report(failed, ERROR_LOCATION_FAILED));
        }
    }

    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(Location location, int errorCode) {
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location, errorCode));
        }
    }
}
