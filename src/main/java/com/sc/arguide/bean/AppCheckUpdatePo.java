/*
 * Read-only holder filled from JSON; with no setters, only deserialization sets its fields.
 */
package com.sc.arguide.bean;

/**
 * The newest app version, as apptype/ex/getNew returns it.
 */
public class AppCheckUpdatePo {
    private int id;
    /**
     * An int, the same type APKVersionCodeUtils.getVersionCode returns, so the two compare
     * directly.
     */
    private int versionCode;
    private String versionName;
    private String detail;
    private String versionUrl;
    /**
     * 0 the update may be skipped.
     */
    private int isForced;

    public int getId() {
        return id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDetail() {
        return detail;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public int getIsForced() {
        return isForced;
    }
}
