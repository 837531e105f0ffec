/*
 * Stand-in for AMap's AMapNavi (com.amap.api.navi): the one served build runs on Android-native
 * code a JVM can't load, so this is a plain stand-in for the navigation engine. A listener added
 * hears onInitNaviSuccess; calculateDriveRoute reports onCalculateRouteSuccess when it is given a
 * destination and onCalculateRouteFailure without one; startNavi reports onStartNavi; startGPS
 * follows Android's own GPS provider, relaying its fixes as onLocationChange, and isGpsReady is
 * true while that runs with the provider on; stopNavi and destroy end it. Callbacks run on the
 * main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    private static AMapNavi instance;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    /**
     * Only stored in this stub, which speaks nothing; AMap's engine voices the guidance itself
     * when this is set.
     */
    private boolean useInnerVoice;
    private boolean gpsStarted;
    private final LocationListener gpsListener = location -> {
        AMapNaviLocation naviLocation = new AMapNaviLocation(
                new NaviLatLng(location.getLatitude(), location.getLongitude()));
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChange(naviLocation);
        }
    };

    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        mainHandler.post(listener::onInitNaviSuccess);
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    /** Packs the route preferences into one strategy number, one bit each in order. */
    public int strategyConvert(boolean... preferences) {
        int strategy = 0;
        for (int i = 0; i < preferences.length; i++) {
            if (preferences[i]) {
                strategy |= 1 << i;
            }
        }
        return strategy;
    }

    /**
     * @param to        the destination (its first point)
     * @param wayPoints points to pass on the way
     */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        final boolean hasDestination = to != null && !to.isEmpty();
        mainHandler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                if (hasDestination) {
                    listener.onCalculateRouteSuccess(new AMapCalcRouteResult());
                } else {
                    listener.onCalculateRouteFailure(new AMapCalcRouteResult());
                }
            }
        });
        return hasDestination;
    }

    /**
     * Only onStartNavi follows in this stub; AMap's engine then goes on to report guidance such as
     * onNaviInfoUpdate and onArriveDestination.
     */
    public boolean startNavi(final int naviType) {
        mainHandler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onStartNavi(naviType);
            }
        });
        return true;
    }

    public boolean isGpsReady() {
        return gpsStarted && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean startGPS() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                    gpsListener, Looper.getMainLooper());
            gpsStarted = true;
        } catch (SecurityException e) {
            // No location permission: no GPS, as on a device.
        }
        return gpsStarted;
    }

    public void stopNavi() {
        locationManager.removeUpdates(gpsListener);
        gpsStarted = false;
    }


    public void destroy() {
        stopNavi();
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
