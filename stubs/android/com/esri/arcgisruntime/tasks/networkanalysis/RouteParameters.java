/*
 * Stand-in for ArcGIS Runtime's RouteParameters, which no registry here serves: it keeps the stops
 * and options it is given (the replacement route service takes the stops only).
 */
package com.esri.arcgisruntime.tasks.networkanalysis;

import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class RouteParameters {

    private List<Stop> stops = new ArrayList<>();
    private boolean returnDirections;
    private boolean preserveFirstStop = true;
    private boolean preserveLastStop = true;
    private SpatialReference outputSpatialReference;

    RouteParameters() {
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    public void setReturnDirections(boolean returnDirections) {
        this.returnDirections = returnDirections;
    }

    public void setPreserveFirstStop(boolean preserveFirstStop) {
        this.preserveFirstStop = preserveFirstStop;
    }

    public void setPreserveLastStop(boolean preserveLastStop) {
        this.preserveLastStop = preserveLastStop;
    }

    public void setOutputSpatialReference(SpatialReference outputSpatialReference) {
        this.outputSpatialReference = outputSpatialReference;
    }
}
