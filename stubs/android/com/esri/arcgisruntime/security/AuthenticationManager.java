/*
 * Stand-in for ArcGIS Runtime's AuthenticationManager, which no registry here serves: it keeps the
 * challenge handler it is given (the stand-in services ask for no sign-in).
 */
package com.esri.arcgisruntime.security;

public final class AuthenticationManager {

    private static DefaultAuthenticationChallengeHandler challengeHandler;

    private AuthenticationManager() {
    }

    public static void setAuthenticationChallengeHandler(DefaultAuthenticationChallengeHandler handler) {
        challengeHandler = handler;
    }
}
