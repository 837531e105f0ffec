/*
 * Stand-in for IndoorAtlas's IALocationListener (com.indooratlas.android.sdk), which no registry
 * here serves.
 */
package com.indooratlas.android.sdk;

import android.os.Bundle;

public interface IALocationListener {

    void onLocationChanged(IALocation location);

    void onStatusChanged(String provider, int status, Bundle extras);
}
