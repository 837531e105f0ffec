/*
 * Stand-in for ArcGIS Runtime's Route, which no registry here serves: one solved route.
 */
package com.esri.arcgisruntime.tasks.networkanalysis;

import com.esri.arcgisruntime.geometry.Polyline;

public class Route {

    private final Polyline routeGeometry;

    Route(Polyline routeGeometry) {
        this.routeGeometry = routeGeometry;
    }

    public Polyline getRouteGeometry() {
        return routeGeometry;
    }
}
