/*
 * Holds a card number and a shop name with plain getters and setters. Both default to null until
 * set.
 */
package com.bratetia.xjlisten.mode;

/**
 * 读者卡(/readCard/getReadCard);也作为 EventBus 事件,通知"我的"页刷新
 */
public class UserReadCard {
    private String cardNo;
    private String shopName;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
