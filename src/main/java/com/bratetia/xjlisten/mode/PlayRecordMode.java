/*
 * Mutable listening history entry stored with LitePal. It holds a userId, a shopId, product and
 * resource ids and names, a cover photo, the play date as text, a progress string and a type.
 * Every field except id has both a getter and a setter.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * 收听记录(LitePal表,也是 playrecord.db 的一行);duration 为进度百分比文字,如"0%"
 */
public class PlayRecordMode extends DataSupport {
    /**
     * Has a setter but no getter, so the value can be written before saving but is never read back
     * through this class.
     */
    private int id;
    /**
     * A String, while every other id here is an int.
     */
    private String userId;
    private int shopId;
    private int productId;
    private String productName;
    private int resourceId;
    private String resourceName;
    private String mainPhoto;
    /**
     * Kept as text, so any sort on it is a string sort.
     */
    private String playDate;
    /**
     * Held as text, so a value like 45% has to be parsed to get the number 45.
     */
    private String duration;
    /**
     * Reads 0 until set.
     */
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getPlayDate() {
        return playDate;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
