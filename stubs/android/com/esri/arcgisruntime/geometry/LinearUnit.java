/*
 * Stand-in for ArcGIS Runtime's LinearUnit, which no registry here serves: only metres are used.
 */
package com.esri.arcgisruntime.geometry;

public class LinearUnit {

    private final LinearUnitId unitId;

    public LinearUnit(LinearUnitId unitId) {
        this.unitId = unitId;
    }
}
