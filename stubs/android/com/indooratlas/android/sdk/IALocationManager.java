/*
 * Stand-in for IndoorAtlas's IALocationManager (com.indooratlas.android.sdk), which no registry
 * here serves: a plain stand-in for an indoor positioning device, fed by Android's own
 * LocationManager. While any IALocationListener is registered it takes the fixes of the GPS
 * provider and relays each as an IALocation (latitude, longitude). A fix may carry the name of
 * its floor in its extras under "floorName" (EXTRA_FLOOR_NAME): when that name differs from the
 * one a region listener last heard, the listener gets onExitRegion for the old floor plan (if it
 * had one) and onEnterRegion for the new one (IARegion.TYPE_FLOOR_PLAN, named after the floor),
 * before the fix itself is relayed, so that the fix is placed on its own floor. A fix without a
 * floor name changes no region. The fix's latitude and longitude are handed on as they come: the
 * app reads them as GCJ-02, as it reads AMap's. Callbacks run on the main thread.
 */
package com.indooratlas.android.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IALocationManager {

    /** The key under which a fix's extras carry the name of its floor. */
    private static final String EXTRA_FLOOR_NAME = "floorName";

    private final LocationManager locationManager;
    private final List<IALocationListener> locationListeners = new ArrayList<>();
    /** Each region listener with the floor plan it was last told it is in (null: none yet). */
    private final Map<IARegion.Listener, IARegion> regionListeners = new LinkedHashMap<>();
    private boolean listening;
    private final LocationListener fixListener = this::relay;

    private IALocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static IALocationManager create(Context context) {
        return new IALocationManager(context.getApplicationContext());
    }

    public void requestLocationUpdates(IALocationRequest request, IALocationListener listener) {
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
        }
        if (!listening) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        fixListener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException e) {
                // No location permission yet: no fixes until a later request, as on a device.
            }
        }
    }

    public void removeLocationUpdates(IALocationListener listener) {
        locationListeners.remove(listener);
        if (locationListeners.isEmpty()) {
            stop();
        }
    }

    public void registerRegionListener(IARegion.Listener listener) {
        if (!regionListeners.containsKey(listener)) {
            regionListeners.put(listener, null);
        }
    }

    public void unregisterRegionListener(IARegion.Listener listener) {
        regionListeners.remove(listener);
    }

    /** Ends positioning and forgets every listener. */
    public void destroy() {
        locationListeners.clear();
        regionListeners.clear();
        stop();
    }

    private void stop() {
        if (listening) {
            locationManager.removeUpdates(fixListener);
            listening = false;
        }
    }

    private void relay(Location location) {
        Bundle extras = location.getExtras();
        String floorName = extras == null ? null : extras.getString(EXTRA_FLOOR_NAME);
        if (floorName != null) {
            IARegion floor = new IARegion(IARegion.TYPE_FLOOR_PLAN, floorName);
            for (IARegion.Listener listener : new ArrayList<>(regionListeners.keySet())) {
                IARegion old = regionListeners.get(listener);
                if (!regionListeners.containsKey(listener)
                        || (old != null && old.getName().equals(floorName))) {
                    continue;
                }
                regionListeners.put(listener, floor);
                if (old != null) {
                    listener.onExitRegion(old);
                }
                listener.onEnterRegion(floor);
            }
        }
        IALocation iaLocation = new IALocation(location.getLatitude(), location.getLongitude());
        for (IALocationListener listener : new ArrayList<>(locationListeners)) {
            listener.onLocationChanged(iaLocation);
        }
    }
}
