/*
 * Passes points and headings supplied by the app on to the ArcGIS location pipeline; the class
 * keeps no state of its own, and each call forwards one value to the base class's update methods.
 */
package com.sc.arguide.widget;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.location.LocationDataSource;

/**
 * The map's location source: the app feeds it each located point and compass course, and the
 * map's LocationDisplay takes them from here.
 */
public class MyLocationDataSource extends LocationDataSource {

    /**
     * @param point the located point (Web Mercator)
     */
    public void updatePoint(Point point) {
        updateLocation(new Location(point));
    }

    /**
     * @param course degrees clockwise from north
     */
    public void updateCourse(double course) {
        // Heading goes through its own update, separate from position, so either one can change
        // without the other.
        updateHeading(course);
    }
}
