/*
 * Search row holding the inherited merchant fields plus the FloorPlanPo of its floor;
 * GuideSearchAdapter reads the floor name from it and treats a null floor as absent.
 */
package com.sc.arguide.bean;

/**
 * A merchant found by a search, with the floor it is on.
 */
public class GuideSearchResultPo extends MerchantPo {
    private FloorPlanPo floor;

    public FloorPlanPo getFloor() {
        return floor;
    }

    public void setFloor(FloorPlanPo floor) {
        this.floor = floor;
    }
}
