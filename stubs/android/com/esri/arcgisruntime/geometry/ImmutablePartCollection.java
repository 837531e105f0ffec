/*
 * Stand-in for ArcGIS Runtime's ImmutablePartCollection, which no registry here serves: the parts
 * of a polyline.
 */
package com.esri.arcgisruntime.geometry;

import java.util.List;

public class ImmutablePartCollection {

    private final List<ImmutablePart> parts;

    ImmutablePartCollection(List<ImmutablePart> parts) {
        this.parts = parts;
    }

    public boolean isEmpty() {
        return parts.isEmpty();
    }

    public ImmutablePart get(int index) {
        return parts.get(index);
    }
}
