/*
 * Holds one shop entry's ids, name, picture, fee values and type codes, plus an isFirst marker.
 * Only isFirst can be set through a constructor, the one-argument one. Every other field starts at
 * 0 or null and is filled through its setter.
 */
package com.bratetia.xjlisten.mode;

public class ShopMode {
    private int id;
    private int shopId;
    private String shopName;
    /**
     * vipFee and vipFeeIOS are separate ints, and neither is computed from the other, so both must
     * be set if both are read.
     */
    private int vipFee;
    private int vipFeeIOS;
    private String picture;
    private int activityType;
    private int dataType;

    /**
     * The boolean accessors are named isFirst and setFirst, following the JavaBean pattern for
     * boolean properties rather than getIsFirst.
     */
    private boolean isFirst;

    private int specialType;

    /**
     * Lets the class still be created with no arguments alongside the boolean constructor; isFirst
     * is then false.
     */
    public ShopMode() {
    }

    public ShopMode(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getVipFee() {
        return vipFee;
    }

    public void setVipFee(int vipFee) {
        this.vipFee = vipFee;
    }

    public int getVipFeeIOS() {
        return vipFeeIOS;
    }

    public void setVipFeeIOS(int vipFeeIOS) {
        this.vipFeeIOS = vipFeeIOS;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }
}
