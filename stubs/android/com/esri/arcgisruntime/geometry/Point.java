/*
 * Stand-in for ArcGIS Runtime's Point, which no registry here serves: x, y, an optional z (0 when
 * absent, as ArcGIS gives it) and a spatial reference.
 */
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {

    private final double x;
    private final double y;
    private final double z;
    private final boolean hasZ;

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = 0;
        this.hasZ = false;
    }

    public Point(double x, double y, double z, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
        this.z = z;
        this.hasZ = true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean hasZ() {
        return hasZ;
    }
}
