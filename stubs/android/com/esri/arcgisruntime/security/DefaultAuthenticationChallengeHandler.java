/*
 * Stand-in for ArcGIS Runtime's DefaultAuthenticationChallengeHandler, which no registry here
 * serves: it keeps the activity it is given (the stand-in services ask for no sign-in).
 */
package com.esri.arcgisruntime.security;

import android.app.Activity;

public class DefaultAuthenticationChallengeHandler {

    private final Activity activity;

    public DefaultAuthenticationChallengeHandler(Activity activity) {
        this.activity = activity;
    }
}
