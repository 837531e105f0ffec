/*
 * Stand-in for ArcGIS Runtime's LocationDisplay, which no registry here serves: it takes its
 * positions and heading from the LocationDataSource it is given and tells its
 * LocationChangedListeners of each position (the stand-in map draws no location symbol).
 */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.ArrayList;
import java.util.List;

public class LocationDisplay {

    /**
     * Lacks RECENTER and NAVIGATION, which ArcGIS Runtime's AutoPanMode also has.
     */
    public enum AutoPanMode {
        OFF,
        COMPASS_NAVIGATION
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent locationChangedEvent);
    }

    public static class LocationChangedEvent {

        private final LocationDataSource.Location location;

        LocationChangedEvent(LocationDataSource.Location location) {
            this.location = location;
        }
    }

    private final List<LocationChangedListener> locationChangedListeners = new ArrayList<>();
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private Symbol headingSymbol;
    private LocationDataSource locationDataSource;
    private LocationDataSource.Location location;
    private double heading;

    LocationDisplay() {
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        this.autoPanMode = autoPanMode;
    }

    public AutoPanMode getAutoPanMode() {
        return autoPanMode;
    }

    public void setHeadingSymbol(Symbol headingSymbol) {
        this.headingSymbol = headingSymbol;
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        locationChangedListeners.add(listener);
    }

    public void setLocationDataSource(LocationDataSource dataSource) {
        locationDataSource = dataSource;
        dataSource.setListener(new LocationDataSource.Listener() {
            @Override
            public void onLocationChanged(LocationDataSource.Location newLocation) {
                location = newLocation;
                LocationChangedEvent event = new LocationChangedEvent(newLocation);
                for (LocationChangedListener listener : new ArrayList<>(locationChangedListeners)) {
                    listener.onLocationChanged(event);
                }
            }

            @Override
            public void onHeadingChanged(double newHeading) {
                heading = newHeading;
            }
        });
    }

    /** Starts the data source. */
    public void startAsync() {
        // Throws a NullPointerException when no data source was set, whereas ArcGIS Runtime falls
        // back to the device's location source.
        locationDataSource.startAsync();
    }
}
