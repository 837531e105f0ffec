/*
 * Stand-in for ArcGIS Runtime's Symbol, which no registry here serves: the base of the symbols a
 * graphic or renderer keeps.
 */
package com.esri.arcgisruntime.symbology;

public abstract class Symbol {
}
