/*
 * Stand-in for ArcGIS Runtime's SpatialReferences, which no registry here serves.
 */
package com.esri.arcgisruntime.geometry;

public final class SpatialReferences {

    private static final SpatialReference WEB_MERCATOR = new SpatialReference(3857);
    private static final SpatialReference WGS84 = new SpatialReference(4326);

    private SpatialReferences() {
    }

    public static SpatialReference getWebMercator() {
        return WEB_MERCATOR;
    }

    public static SpatialReference getWgs84() {
        return WGS84;
    }
}
