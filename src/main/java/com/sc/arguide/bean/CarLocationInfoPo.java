/*
 * Read-only, serializable holder of a car's plate, floor, space, image and coordinates, filled
 * from JSON.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * Where a car stands, as parking/ex/getCarLocInfo returns it.
 */
public class CarLocationInfoPo implements Serializable {
    private String plateNo;
    private String floorName;
    private String spaceNo;
    private String carImage;
    /**
     * Gson matches JSON keys to these exact field names, xAxis, yAxis and zAxis; the lowercase
     * second letter of the getters affects only the method names.
     */
    private double xAxis;
    private double yAxis;
    private double zAxis;

    public String getPlateNo() {
        return plateNo;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getSpaceNo() {
        return spaceNo;
    }

    public String getCarImage() {
        return carImage;
    }

    public double getxAxis() {
        return xAxis;
    }

    public double getyAxis() {
        return yAxis;
    }

    public double getzAxis() {
        return zAxis;
    }
}
