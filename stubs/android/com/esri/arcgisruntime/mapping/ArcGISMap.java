/*
 * Stand-in for ArcGIS Runtime's ArcGISMap, which no registry here serves: a basemap, operational
 * layers in order and the scale range.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMap {

    private final Basemap basemap;
    private final List<Layer> operationalLayers = new ArrayList<>();
    private double minScale;
    private double maxScale;

    public ArcGISMap(Basemap basemap) {
        this.basemap = basemap;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public List<Layer> getOperationalLayers() {
        return operationalLayers;
    }

    /**
     * The scales are only stored; unlike ArcGIS Runtime, nothing here limits zooming to them.
     */
    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }
}
