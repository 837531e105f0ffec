/*
 * Stand-in for ArcGIS Runtime's ArcGISRuntimeEnvironment, which no registry here serves. No
 * licence key is made: setLicense keeps what it is given.
 */
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {

    private static String license;

    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
        license = licenseKey;
    }
}
