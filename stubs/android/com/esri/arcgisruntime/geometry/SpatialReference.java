/*
 * Stand-in for ArcGIS Runtime's SpatialReference, which no registry here serves: a WKID
 * (3857 Web Mercator or 4326 WGS84, see SpatialReferences).
 */
package com.esri.arcgisruntime.geometry;

public class SpatialReference {

    private final int wkid;

    SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public int getWkid() {
        return wkid;
    }
}
