/*
 * Read-only row of the points exchange list: exchange id, item name, image, date text, points
 * spent and a cash cost.
 */
package com.bratetia.xjlisten.mode;

/**
 * 积分兑换记录(/user/getCreditsExchangelist);列表行用的字段与兑换详情同名
 */
public class ExChangeBean {
    private int exchangeId;
    private String marketName;
    private String img;
    private String createDate;
    private int credits;
    /**
     * A double, so a value such as 0.1 is not stored exactly.
     */
    private double cost;

    public int getExchangeId() {
        return exchangeId;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getImg() {
        return img;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getCredits() {
        return credits;
    }

    public double getCost() {
        return cost;
    }
}
