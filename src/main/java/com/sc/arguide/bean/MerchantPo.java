/*
 * Full merchant record with a setter for every field, so it can be built or edited in code, and it
 * is the base that GuideSearchResultPo extends. floorId points at FloorPlanPo.id, and the three
 * axes place the shop on the map. Every other field is plain data, and this class checks none of
 * the values.
 */
package com.sc.arguide.bean;

import java.io.Serializable;

/**
 * A merchant (shop) of a mall. Coordinates are Web Mercator; zAxis is the floor index x 5.
 */
public class MerchantPo implements Serializable {
    private int id;
    private int marketId;
    /**
     * Matches FloorPlanPo.id, and both are int, so DataConversionUtils can look the floor up by
     * this value.
     */
    private int floorId;
    /**
     * Only 1 is shown.
     */
    private int isShow;
    /**
     * xAxis and yAxis are a Web Mercator easting and northing, in the same frame as
     * GuideEndPointPo's endX and endY.
     */
    private double xAxis;
    private double yAxis;
    /**
     * Floor index times 5: a shop on the floor with index 3 has zAxis 15, and dividing by 5 gives
     * back FloorPlanPo.floor.
     */
    private double zAxis;
    private String name;
    private String location;
    private String businessNum;
    private String imageUrl;
    private String detail;
    private String telephone;
    private String address;
    private String btype;
    private int isPop;
    private String linkman;
    private int merchantSort;
    private int searchTimes;
    private int state;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * The lower-case x right after get keeps the field's own spelling; getyAxis and getzAxis do
     * the same.
     */
    public double getxAxis() {
        return xAxis;
    }

    public void setxAxis(double xAxis) {
        this.xAxis = xAxis;
    }

    public double getyAxis() {
        return yAxis;
    }

    public void setyAxis(double yAxis) {
        this.yAxis = yAxis;
    }

    public double getzAxis() {
        return zAxis;
    }

    /**
     * Keep the times-5 rule when setting this, or the floor worked out from zAxis will be wrong:
     * floor index 2 must be stored as 10.
     */
    public void setzAxis(double zAxis) {
        this.zAxis = zAxis;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBtype() {
        return btype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public int getIsPop() {
        return isPop;
    }

    public void setIsPop(int isPop) {
        this.isPop = isPop;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public int getMerchantSort() {
        return merchantSort;
    }

    public void setMerchantSort(int merchantSort) {
        this.merchantSort = merchantSort;
    }

    public int getSearchTimes() {
        return searchTimes;
    }

    public void setSearchTimes(int searchTimes) {
        this.searchTimes = searchTimes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
