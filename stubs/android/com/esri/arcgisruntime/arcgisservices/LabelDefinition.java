/*
 * Stand-in for ArcGIS Runtime's LabelDefinition, which no registry here serves: it keeps the JSON
 * it is made from (the stand-in map draws no labels).
 */
package com.esri.arcgisruntime.arcgisservices;

public class LabelDefinition {

    private final String json;

    private LabelDefinition(String json) {
        this.json = json;
    }

    public static LabelDefinition fromJson(String json) {
        return new LabelDefinition(json);
    }
}
