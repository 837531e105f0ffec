/*
 * Mall entry in a list whose fields are read-only except distance, which the app fills after
 * comparing the user's position with lal; businessList carries the mall's hot merchants as
 * MerchantPo.
 */
package com.sc.arguide.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A mall, as market/ex/findAll lists it.
 */
public class MarketPo implements Serializable {
    private int id;
    private String name;
    private String imageUrl;
    private String detail;
    /**
     * "lng,lat".
     */
    private String lal;
    /**
     * 1 open.
     */
    private int state;
    /**
     * Metres from the user, set by the app, not sent by the server.
     */
    private int distance;
    /**
     * Its hot merchants.
     */
    private List<MerchantPo> businessList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public String getLal() {
        return lal;
    }

    public int getState() {
        return state;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Expects metres from LocationUtils.getDistance, which takes this lal as one of its two
     * "lng,lat" strings; LocationUtils.distanceFormat then turns the value into display text.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<MerchantPo> getBusinessList() {
        return businessList;
    }
}
