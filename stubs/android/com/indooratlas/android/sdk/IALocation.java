/*
 * Stand-in for IndoorAtlas's IALocation (com.indooratlas.android.sdk), which no registry here
 * serves: one position fix from IALocationManager.
 */
package com.indooratlas.android.sdk;

public class IALocation {

    private final double latitude;
    private final double longitude;

    IALocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
