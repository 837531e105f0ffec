/*
 * Stand-in for ArcGIS Runtime's LoadStatus, which no registry here serves.
 */
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    NOT_LOADED,
    /**
     * Lacks LOADING and FAILED_TO_LOAD, which ArcGIS Runtime's LoadStatus has.
     */
    LOADED
}
