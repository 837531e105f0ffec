/*
 * Read-only record of the merchant behind a coupon, exposing its id, image URL and name through
 * getters; MyCouponPo pairs one with the CouponPo it issued.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * The merchant that gives a coupon.
 */
public class CouponBusinessPo implements Serializable {
    private int id;
    private String imageUrl;
    private String name;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
