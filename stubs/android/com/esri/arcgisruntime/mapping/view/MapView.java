/*
 * Stand-in for ArcGIS Runtime's MapView, which no registry here serves. The renderer is not
 * rebuilt: this View keeps its map, graphics overlays, viewpoint (centre, scale, rotation) and
 * location display, and draws a plain background.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.ArcGISMap;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private final LocationDisplay locationDisplay = new LocationDisplay();
    private ArcGISMap map;
    private boolean attributionTextVisible = true;
    private Point viewpointCenter;
    private double mapScale;
    private double viewpointRotation;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8));
    }

    public void setAttributionTextVisible(boolean visible) {
        attributionTextVisible = visible;
    }

    public void setMap(ArcGISMap map) {
        this.map = map;
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public LocationDisplay getLocationDisplay() {
        return locationDisplay;
    }

    /**
     * @return the scale denominator of the current viewpoint (1000 for 1:1000)
     */
    public double getMapScale() {
        return mapScale;
    }

    /**
     * Applies at once and returns nothing, where ArcGIS Runtime returns a ListenableFuture that
     * completes when the viewpoint change ends.
     */
    public void setViewpointScaleAsync(double scale) {
        mapScale = scale;
    }

    public void setViewpointCenterAsync(Point center) {
        viewpointCenter = center;
    }

    public void setViewpointRotationAsync(double angle) {
        viewpointRotation = angle;
    }
}
