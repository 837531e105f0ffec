/*
 * Stand-in for IndoorAtlas's IALocationRequest (com.indooratlas.android.sdk), which no registry
 * here serves: the default request the app passes to IALocationManager.
 */
package com.indooratlas.android.sdk;

public class IALocationRequest {

    private IALocationRequest() {
    }

    public static IALocationRequest create() {
        return new IALocationRequest();
    }
}
