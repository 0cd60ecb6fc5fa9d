/*
 * Read-only points-mall item used in lists: id, remaining quantity, name, image and points price.
 */
package com.bratetia.xjlisten.mode;

/**
 * 积分商城商品(/getMarket),quantity 为 0 表示已兑完
 */
public class MarketBean {
    private int marketId;
    /**
     * An int, so a missing value also reads as 0, the sold-out case.
     */
    private int quantity;
    private String name;
    private String img;
    private int credits;

    public int getMarketId() {
        return marketId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getCredits() {
        return credits;
    }
}
