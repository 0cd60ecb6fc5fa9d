/*
 * Read-only points-mall item detail: id, name, image, HTML description, points price, cash price,
 * a reference market price and an integer type.
 */
package com.bratetia.xjlisten.mode;

/**
 * 积分商品详情(/getMarketInfo market),des 为 html
 */
public class MarketDetailBean {
    private int marketId;
    private String name;
    private String img;
    private String des;
    private int credits;
    /**
     * price and marketPrice are both doubles, so comparing them for equality is subject to
     * rounding.
     */
    private double price;
    private double marketPrice;     //市场价
    private int type;

    public int getMarketId() {
        return marketId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDes() {
        return des;
    }

    public int getCredits() {
        return credits;
    }

    public double getPrice() {
        return price;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public int getType() {
        return type;
    }
}
