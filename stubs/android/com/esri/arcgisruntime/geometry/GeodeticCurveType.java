/*
 * Stand-in for ArcGIS Runtime's GeodeticCurveType, which no registry here serves.
 */
package com.esri.arcgisruntime.geometry;

public enum GeodeticCurveType {
    /**
     * Only GEODESIC here; ArcGIS Runtime also has loxodrome and other curve types.
     */
    GEODESIC
}
