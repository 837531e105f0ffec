/*
 * Keeps one IALocationManager in a static field that getInstance creates on its first call and
 * returns after that. destroy should come only once no screen still uses the manager it handed
 * out.
 */
package com.sc.arguide.utils;

import com.indooratlas.android.sdk.IALocationManager;
import com.sc.arguide.MyApplication;

/**
 * IndoorAtlas定位工具: the one IALocationManager of the app, made over the application on first
 * use and shared by every screen until destroy().
 */
public class IndoorAtlasLocationUtils {

    private static IALocationManager mLocationManager;

    public static IALocationManager getInstance() {
        if (mLocationManager == null) {
            // The application object is passed, not an activity, so the shared manager does not
            // keep any single screen alive.
            mLocationManager = IALocationManager.create(MyApplication.getInstance());
        }
        return mLocationManager;
    }

    /**
     * 销毁IndoorAtlas: ends positioning; the next getInstance() makes a new manager.
     */
    public static void destroy() {
        if (mLocationManager != null) {
            mLocationManager.destroy();
            mLocationManager = null;
        }
    }
}
