/*
 * Stand-in for ArcGIS Runtime's SimpleLineSymbol, which no registry here serves: it keeps its
 * style, colour and width.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol extends Symbol {

    public enum Style {
        /**
         * Only SOLID here; ArcGIS Runtime also has dashed, dotted and other styles.
         */
        SOLID
    }

    private Style style = Style.SOLID;
    private int color;
    private float width;

    public SimpleLineSymbol() {
    }

    public SimpleLineSymbol(Style style, int color, float width) {
        this.style = style;
        this.color = color;
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
