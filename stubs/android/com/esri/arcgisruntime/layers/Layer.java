/*
 * Stand-in for ArcGIS Runtime's Layer, which no registry here serves: the base of the map's
 * layers, keeping whether it is shown.
 */
package com.esri.arcgisruntime.layers;

public abstract class Layer {

    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
