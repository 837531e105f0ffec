/*
 * Stand-in for ArcGIS Runtime's PointCollection, which no registry here serves: the points of a
 * polyline part, in order.
 */
package com.esri.arcgisruntime.geometry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only here: AbstractList makes add and set throw UnsupportedOperationException, while ArcGIS
 * Runtime's PointCollection can be changed.
 */
public class PointCollection extends AbstractList<Point> {

    private final List<Point> points = new ArrayList<>();
    private final SpatialReference spatialReference;

    public PointCollection(Iterable<Point> points, SpatialReference spatialReference) {
        for (Point point : points) {
            this.points.add(point);
        }
        this.spatialReference = spatialReference;
    }

    @Override
    public Point get(int index) {
        return points.get(index);
    }

    @Override
    public int size() {
        return points.size();
    }
}
