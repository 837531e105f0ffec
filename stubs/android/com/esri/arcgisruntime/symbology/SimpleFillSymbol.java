/*
 * Stand-in for ArcGIS Runtime's SimpleFillSymbol, which no registry here serves: it keeps its
 * colour and outline.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleFillSymbol extends Symbol {

    private int color;
    private SimpleLineSymbol outline;

    public void setColor(int color) {
        this.color = color;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
