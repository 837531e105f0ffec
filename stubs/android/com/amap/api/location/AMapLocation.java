/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location): one answer of AMapLocationClient's
 * stand-in, an Android Location with an error code (0 for a fix). The city code is the one the
 * fix carries in its extras under "cityCode" (null without one).
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    private static final String EXTRA_CITY_CODE = "cityCode";

    private final int errorCode;

    AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCityCode() {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(EXTRA_CITY_CODE);
    }
}
