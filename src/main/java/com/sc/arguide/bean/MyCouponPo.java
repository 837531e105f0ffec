/*
 * Read-only entry in the user's coupon list, joining the coupon, its merchant, whether it is used,
 * the days left and the image shown when it is used; unlike the other beans here, it does not
 * implement Serializable.
 */
package com.sc.arguide.bean;

/**
 * A coupon the user holds.
 */
public class MyCouponPo {
    private CouponBusinessPo business;
    private CouponPo coupon;
    /**
     * 0 not used yet.
     */
    private int state;
    /**
     * Days left.
     */
    private int expire;
    /**
     * The image shown to use the coupon.
     */
    private String address;

    public CouponBusinessPo getBusiness() {
        return business;
    }

    public CouponPo getCoupon() {
        return coupon;
    }

    public int getState() {
        return state;
    }

    public int getExpire() {
        return expire;
    }

    public String getAddress() {
        return address;
    }
}
