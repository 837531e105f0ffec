/*
 * Stand-in for ArcGIS Runtime's GeodeticDistanceResult, which no registry here serves.
 */
package com.esri.arcgisruntime.geometry;

/**
 * Lacks the second azimuth and the unit getters that ArcGIS Runtime's result has.
 */
public class GeodeticDistanceResult {

    private final double distance;
    private final double azimuth1;

    GeodeticDistanceResult(double distance, double azimuth1) {
        this.distance = distance;
        this.azimuth1 = azimuth1;
    }

    /**
     * @return metres
     */
    public double getDistance() {
        return distance;
    }

    /**
     * @return degrees clockwise from north at the first point, in (-180, 180]
     */
    public double getAzimuth1() {
        return azimuth1;
    }
}
