/*
 * Holds one banner image address, set only by deserialization since there is no setter.
 */
package com.sc.arguide.bean;

/**
 * A banner image.
 */
public class BannerPo {
    private String url;

    public String getUrl() {
        return url;
    }
}
