/*
 * Stand-in for ArcGIS Runtime's AngularUnit, which no registry here serves: only degrees are used.
 */
package com.esri.arcgisruntime.geometry;

public class AngularUnit {

    private final AngularUnitId unitId;

    public AngularUnit(AngularUnitId unitId) {
        this.unitId = unitId;
    }
}
