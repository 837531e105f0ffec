/*
 * Read-only description of one floor, carrying the layer URLs the map loads and the floor's
 * position in the building; MarketDetailPo lists these for each mall and GuideSearchResultPo
 * attaches one to a merchant.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * One floor of a mall: its map layers and place in the building.
 */
public class FloorPlanPo implements Serializable {
    /**
     * Same type as MerchantPo.floorId: DataConversionUtils keys floors by it.
     */
    private int id;
    private String floorName;
    /**
     * A text label, kept apart from the integer index in floor.
     */
    private String floorNum;
    /**
     * Index of the floor in the building.
     */
    private int floor;
    private String mapUrl;
    private String featureserviceUrl;
    /**
     * Shown first when the map opens.
     */
    private boolean isFirstshow;
    /**
     * 1 for a parking floor.
     */
    private int isParking;

    public int getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFloorNum() {
        return floorNum;
    }

    public int getFloor() {
        return floor;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getFeatureserviceUrl() {
        return featureserviceUrl;
    }

    /**
     * Named after the field, without a get prefix, as is usual for a boolean getter.
     */
    public boolean isFirstshow() {
        return isFirstshow;
    }

    public int getIsParking() {
        return isParking;
    }
}
