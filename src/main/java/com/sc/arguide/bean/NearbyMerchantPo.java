/*
 * Serializable pairing of a MerchantPo with a double distance, set and read through plain
 * accessors.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

public class NearbyMerchantPo implements Serializable {
    private MerchantPo merchantPo;

    /**
     * Defaults to 0.0; no unit or range is fixed here.
     */
    private double distance;

    public MerchantPo getMerchantPo() {
        return merchantPo;
    }

    public void setMerchantPo(MerchantPo merchantPo) {
        this.merchantPo = merchantPo;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
