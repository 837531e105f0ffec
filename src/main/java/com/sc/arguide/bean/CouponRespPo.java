/*
 * Serializable holder that pairs a coupon with its business, plus an integer id and an integer
 * acquired value, each reached only through plain getters and setters with no checks.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

public class CouponRespPo implements Serializable {
    /**
     * An int, so it reads 0 until setAcquired is called.
     */
    private int acquired;
    private CouponBusinessPo business;
    private CouponPo coupon;
    private int id;

    public CouponBusinessPo getBusiness() {
        return business;
    }

    public void setBusiness(CouponBusinessPo business) {
        this.business = business;
    }

    public CouponPo getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponPo coupon) {
        this.coupon = coupon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAcquired() {
        return acquired;
    }

    public void setAcquired(int acquired) {
        this.acquired = acquired;
    }
}
