/*
 * Holds one shop entry with a read-only id, name, picture and introduction. Only the int follow
 * flag can be changed in place.
 */
package com.bratetia.xjlisten.mode;

/**
 * 未关注的店铺(/shop/noFocusShop shops)
 */
public class TheacherSubMode {
    private int shopId;
    private String shopName;
    private String picture;
    private String introduction;
    /**
     * Int flag, 0 by default; its setter is the only mutable part of this class.
     */
    private int isFoucs;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPicture() {
        return picture;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsFoucs() {
        return isFoucs;
    }

    public void setIsFoucs(int isFoucs) {
        this.isFoucs = isFoucs;
    }
}
