/*
 * Read-only holder filled from JSON; serializing it also serializes market, so MarketPo must be
 * serializable or writing fails with NotSerializableException.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * A mall activity, shown as a web page (skipUrl).
 */
public class ActivityPo implements Serializable {
    private int id;
    private String name;
    private String skipUrl;
    private String imageUrl;
    private String detail;
    private MarketPo market;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public MarketPo getMarket() {
        return market;
    }
}
