/*
 * Stand-in for ArcGIS Runtime's LocationDataSource, which no registry here serves: a subclass
 * feeds it locations and headings, and once started it hands them to the LocationDisplay that
 * uses it.
 */
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public abstract class LocationDataSource {

    /** A located position. */
    public static class Location {

        private final Point position;

        public Location(Point position) {
            this.position = position;
        }
    }

    /** What a LocationDisplay hears from its data source. */
    public interface Listener {

        void onLocationChanged(Location location);

        void onHeadingChanged(double heading);
    }

    private Listener listener;
    private boolean started;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing and calls no onStart, whereas ArcGIS Runtime's startAsync returns a
     * ListenableFuture and has the subclass start its source.
     */
    public void startAsync() {
        started = true;
    }

    protected void updateLocation(Location location) {
        if (started && listener != null) {
            listener.onLocationChanged(location);
        }
    }

    protected void updateHeading(double heading) {
        if (started && listener != null) {
            listener.onHeadingChanged(heading);
        }
    }
}
