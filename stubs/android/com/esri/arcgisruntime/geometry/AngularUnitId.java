/*
 * Stand-in for ArcGIS Runtime's AngularUnitId, which no registry here serves.
 */
package com.esri.arcgisruntime.geometry;

public enum AngularUnitId {
    /**
     * Only DEGREES here; ArcGIS Runtime's AngularUnitId has other units too.
     */
    DEGREES
}
