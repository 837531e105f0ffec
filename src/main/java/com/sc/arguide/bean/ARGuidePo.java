/*
 * Holds one route segment as set through its setters. Nothing is checked or derived here, so
 * whoever builds it must keep azimuth, distance and changeFloor consistent with the two points.
 * Its ArcGIS points carry their own spatial reference and optional z.
 */
package com.sc.arguide.bean;

import com.esri.arcgisruntime.geometry.Point;

/**
 * One guide segment of a route (ARServiceUtils.getARGuideList): from startPoint to endPoint,
 * its length in metres, its bearing in degrees clockwise from north, and whether it changes floor.
 */
public class ARGuidePo {

    private int position;
    private Point startPoint;
    private Point endPoint;
    /**
     * Degrees clockwise from north, so 90 means east; the range is whatever the setter is given.
     */
    private double azimuth;
    private double distance;
    /**
     * Set by the builder of the segment; nothing here compares the floors of the two points.
     */
    private boolean changeFloor;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isChangeFloor() {
        return changeFloor;
    }

    public void setChangeFloor(boolean changeFloor) {
        this.changeFloor = changeFloor;
    }
}
