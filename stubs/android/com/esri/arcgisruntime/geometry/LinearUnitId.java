/*
 * Stand-in for ArcGIS Runtime's LinearUnitId, which no registry here serves.
 */
package com.esri.arcgisruntime.geometry;

public enum LinearUnitId {
    /**
     * Only METERS here; ArcGIS Runtime's LinearUnitId has kilometres, feet and other units.
     */
    METERS
}
