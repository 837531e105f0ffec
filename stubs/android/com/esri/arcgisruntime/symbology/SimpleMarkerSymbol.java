/*
 * Stand-in for ArcGIS Runtime's SimpleMarkerSymbol, which no registry here serves: it keeps its
 * style, colour, size and outline.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleMarkerSymbol extends MarkerSymbol {

    public enum Style {
        CIRCLE
    }

    private final Style style;
    private final int color;
    private final float size;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(Style style, int color, float size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
