/*
 * Stand-in for ArcGIS Runtime's FeatureLayer, which no registry here serves: it keeps its table,
 * label definitions and renderer (the stand-in map draws no features).
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.arcgisservices.LabelDefinition;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.symbology.SimpleRenderer;

import java.util.ArrayList;
import java.util.List;

public class FeatureLayer extends Layer {

    private final ServiceFeatureTable featureTable;
    private final List<LabelDefinition> labelDefinitions = new ArrayList<>();
    private SimpleRenderer renderer;
    private boolean labelsEnabled;

    public FeatureLayer(ServiceFeatureTable featureTable) {
        this.featureTable = featureTable;
    }

    public List<LabelDefinition> getLabelDefinitions() {
        return labelDefinitions;
    }

    /**
     * Takes only a SimpleRenderer here; ArcGIS Runtime's setter accepts any Renderer.
     */
    public void setRenderer(SimpleRenderer renderer) {
        this.renderer = renderer;
    }

    public void setLabelsEnabled(boolean labelsEnabled) {
        this.labelsEnabled = labelsEnabled;
    }
}
