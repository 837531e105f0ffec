/*
 * Stand-in for ArcGIS Runtime's SimpleRenderer, which no registry here serves: it keeps the one
 * symbol every feature of its layer takes.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleRenderer {

    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }
}
