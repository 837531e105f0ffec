/*
 * Stand-in for ArcGIS Runtime's ServiceFeatureTable, which no registry here serves: a layer source
 * that keeps its feature service URL (the stand-in map never queries it).
 */
package com.esri.arcgisruntime.data;

public class ServiceFeatureTable {

    private final String uri;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }
}
