/*
 * Stand-in for ArcGIS Runtime's Polyline (com.esri.arcgisruntime.geometry), which no registry
 * here serves. MyApplication only keeps one; the ArcGIS issue fills in its geometry.
 */
package com.esri.arcgisruntime.geometry;

public class Polyline {
}
