/*
 * Read-only merchant category pairing a code with the name shown in value and an image link.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * A merchant category.
 */
public class MerchantTypePo implements Serializable {
    private String code;
    /**
     * Name shown.
     */
    private String value;
    private String imageUrl;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
