/*
 * Stand-in for ArcGIS Runtime's Basemap, which no registry here serves: its base layers, in order.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class Basemap {

    private final List<Layer> baseLayers = new ArrayList<>();

    public List<Layer> getBaseLayers() {
        return baseLayers;
    }
}
