/*
 * Stand-in for ArcGIS Runtime's ImmutablePart, which no registry here serves: one part of a
 * polyline.
 */
package com.esri.arcgisruntime.geometry;

public class ImmutablePart {

    private final PointCollection points;

    ImmutablePart(PointCollection points) {
        this.points = points;
    }

    public Point getStartPoint() {
        return points.get(0);
    }

    public Point getEndPoint() {
        return points.get(points.size() - 1);
    }

    public PointCollection getPoints() {
        return points;
    }
}
