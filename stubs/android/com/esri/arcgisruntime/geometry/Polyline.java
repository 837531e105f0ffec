/*
 * Stand-in for ArcGIS Runtime's Polyline, which no registry here serves: a polyline made from one
 * collection of points has that one part (none when the collection is empty).
 */
package com.esri.arcgisruntime.geometry;

import java.util.Collections;

public class Polyline extends Geometry {

    private final ImmutablePartCollection parts;

    public Polyline(PointCollection points, SpatialReference spatialReference) {
        super(spatialReference);
        parts = new ImmutablePartCollection(points.isEmpty()
                ? Collections.<ImmutablePart>emptyList()
                : Collections.singletonList(new ImmutablePart(points)));
    }

    public ImmutablePartCollection getParts() {
        return parts;
    }
}
