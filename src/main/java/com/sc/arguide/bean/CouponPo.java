/*
 * Read-only coupon record whose fields are reached only through getters; MyCouponPo holds one next
 * to the issuing merchant and the user's own state for it.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * A coupon.
 */
public class CouponPo implements Serializable {
    private int id;
    private String title;
    /**
     * How many are left.
     */
    private int number;
    /**
     * The end time is kept as the text received and is not parsed into a date here.
     */
    private String endTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public String getEndTime() {
        return endTime;
    }
}
