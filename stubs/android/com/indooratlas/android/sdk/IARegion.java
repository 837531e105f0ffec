/*
 * Stand-in for IndoorAtlas's IARegion (com.indooratlas.android.sdk), which no registry here
 * serves: a region IALocationManager reports entering or leaving; a floor plan is named after
 * its floor.
 */
package com.indooratlas.android.sdk;

public class IARegion {

    public static final int TYPE_FLOOR_PLAN = 1;

    private final int type;
    private final String name;

    IARegion(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public interface Listener {

        void onEnterRegion(IARegion region);

        void onExitRegion(IARegion region);
    }
}
