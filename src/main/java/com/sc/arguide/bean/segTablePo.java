/*
 * Mutable holder filled through setters; source and target are ArcGIS Runtime Point objects held
 * by reference, so a segment shares them with the code that built it.
 */
package com.sc.arguide.bean;

import com.esri.arcgisruntime.geometry.Point;

/**
 * One segment of a route for MapMatchingUtils: its index and its two end points.
 */
public class segTablePo {

    private int seg;
    private Point source;
    private Point target;

    public int getSeg() {
        return seg;
    }

    public void setSeg(int seg) {
        this.seg = seg;
    }

    public Point getSource() {
        return source;
    }

    public void setSource(Point source) {
        this.source = source;
    }

    public Point getTarget() {
        return target;
    }

    public void setTarget(Point target) {
        this.target = target;
    }
}
