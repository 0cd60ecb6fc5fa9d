/*
 * Holds one search result shop with a read-only id, name, picture and secret flag. Only isFocus
 * has a setter, so the follow state can change in place.
 */
package com.bratetia.xjlisten.mode;

/**
 * 搜到的店铺/老师,isSecret 为 1 时需邀请码
 */
public class SearchShopBean {
    private int shopId;
    private String shopName;
    private String picture;
    private int isFocus;
    private int isSecret;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPicture() {
        return picture;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public int getIsSecret() {
        return isSecret;
    }
}
