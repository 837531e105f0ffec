/*
 * Mutable destination of a route, filled through its setters, pairing the name shown to the user
 * with the end point's x, y and z.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * The destination of a route: its name and Web Mercator point.
 */
public class GuideEndPointPo implements Serializable {
    private String destinationName;
    /**
     * endX and endY use the Web Mercator frame that MerchantPo uses for xAxis and yAxis.
     */
    private double endX;
    private double endY;
    private double endZ;

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public double getEndX() {
        return endX;
    }

    public void setEndX(double endX) {
        this.endX = endX;
    }

    public double getEndY() {
        return endY;
    }

    public void setEndY(double endY) {
        this.endY = endY;
    }

    public double getEndZ() {
        return endZ;
    }

    public void setEndZ(double endZ) {
        this.endZ = endZ;
    }
}
