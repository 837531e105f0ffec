/*
 * Stand-in for ArcGIS Runtime's TextSymbol, which no registry here serves: it keeps what it is
 * given and writes it as Esri text-symbol JSON (for label definitions).
 */
package com.esri.arcgisruntime.symbology;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

public class TextSymbol extends MarkerSymbol {

    public enum HorizontalAlignment {
        CENTER
    }

    public enum VerticalAlignment {
        MIDDLE
    }

    private float size;
    private String text;
    private int color;
    private int haloColor;
    private float haloWidth;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment = VerticalAlignment.MIDDLE;

    public TextSymbol() {
    }

    public TextSymbol(float size, String text, int color, HorizontalAlignment horizontalAlignment,
                      VerticalAlignment verticalAlignment) {
        this.size = size;
        this.text = text;
        this.color = color;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHaloColor(int haloColor) {
        this.haloColor = haloColor;
    }

    public void setHaloWidth(float haloWidth) {
        this.haloWidth = haloWidth;
    }

    /**
     * Only the type, both colours, halo size, angle, text, alignments and font size are written,
     * and the offset from setOffsetY is dropped; ArcGIS's own text-symbol JSON also carries the
     * offsets and the font's family, style and weight.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "esriTS");
        json.add("color", rgba(color));
        json.add("haloColor", rgba(haloColor));
        json.addProperty("haloSize", haloWidth);
        json.addProperty("angle", angle);
        json.addProperty("text", text);
        json.addProperty("horizontalAlignment", horizontalAlignment.name().toLowerCase(Locale.ROOT));
        json.addProperty("verticalAlignment", verticalAlignment.name().toLowerCase(Locale.ROOT));
        JsonObject font = new JsonObject();
        font.addProperty("size", size);
        json.add("font", font);
        return json.toString();
    }

    /** An Android colour int as Esri's [r, g, b, a]. */
    private static JsonArray rgba(int color) {
        JsonArray array = new JsonArray();
        array.add((color >> 16) & 0xFF);
        array.add((color >> 8) & 0xFF);
        array.add(color & 0xFF);
        array.add((color >>> 24) & 0xFF);
        return array;
    }
}
