/*
 * Stand-in for ArcGIS Runtime's GraphicsOverlay, which no registry here serves: its graphics, in
 * order.
 */
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay {

    private final List<Graphic> graphics = new ArrayList<>();

    public List<Graphic> getGraphics() {
        return graphics;
    }
}
