/*
 * Location permission helpers. A screen calls hasLocationPermission and, when it returns false,
 * requestLocationPermissions, which asks for coarse and fine location together; the screen then
 * checks for LOCATION_REQUEST_CODE in onRequestPermissionsResult.
 */
package com.sc.arguide.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 定位权限工具
 */
public class PermissionUtils {

    /**
     * The request code the screens' onRequestPermissionsResult look for.
     */
    public static final int LOCATION_REQUEST_CODE = 1;

    /**
     * The same array serves both the check and the request, so a permission added here is both
     * required and asked for.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * @return true when both coarse and fine location are granted
     */
    public static boolean hasLocationPermission(Activity activity) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for coarse and fine location; the answer comes to the activity's
     * onRequestPermissionsResult with request code 1.
     */
    public static void requestLocationPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
    }
}
