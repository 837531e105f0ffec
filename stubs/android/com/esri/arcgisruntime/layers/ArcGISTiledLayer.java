/*
 * Stand-in for ArcGIS Runtime's ArcGISTiledLayer, which no registry here serves: it keeps its
 * tiled map service URL (the stand-in map fetches and draws no tiles).
 */
package com.esri.arcgisruntime.layers;

public class ArcGISTiledLayer extends Layer {

    private final String uri;

    public ArcGISTiledLayer(String uri) {
        this.uri = uri;
    }
}
