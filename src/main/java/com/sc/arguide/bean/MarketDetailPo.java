/*
 * Detailed mall record with the route service link, the elevator flag and every floor, all
 * read-only through getters.
 */
package com.sc.arguide.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A mall with its floors, as market/ex/findOne returns it.
 */
public class MarketDetailPo implements Serializable {
    private int id;
    private String name;
    private String lal;
    /**
     * The route service of the mall.
     */
    private String planningUrl;
    /**
     * 1 when the mall has elevators.
     */
    private int isElevator;
    /**
     * getFloorList returns this list itself, not a copy, so a caller that changes the list changes
     * this record too; it is null when never filled.
     */
    private List<FloorPlanPo> floorList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLal() {
        return lal;
    }

    public String getPlanningUrl() {
        return planningUrl;
    }

    public int getIsElevator() {
        return isElevator;
    }

    public List<FloorPlanPo> getFloorList() {
        return floorList;
    }
}
