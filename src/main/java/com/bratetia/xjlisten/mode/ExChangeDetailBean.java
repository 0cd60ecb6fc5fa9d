/*
 * Read-only detail of one points exchange that combines the delivery address, the item, the
 * shipping record and the payment: 14 fields, each with only a getter.
 */
package com.bratetia.xjlisten.mode;

/**
 * 兑换详情(/user/getCreditsExchangeInfo)
 */
public class ExChangeDetailBean {
    /**
     * These four address fields use the same names as AddressBean.
     */
    private String linkName;
    private String phone;
    private String area;
    private String address;
    private String marketName;
    private String img;
    private String createDate;
    private String dispatchingCode;     //快递单号
    /**
     * Kept as text, not parsed into a date type.
     */
    private String dispatchingDate;
    private String expressCo;           //快递公司
    /**
     * The payment type is a string here, while marketType is an int.
     */
    private String payType;
    private double cost;
    private int credits;
    private int marketType;

    public String getLinkName() {
        return linkName;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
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

    public String getDispatchingCode() {
        return dispatchingCode;
    }

    public String getDispatchingDate() {
        return dispatchingDate;
    }

    public String getExpressCo() {
        return expressCo;
    }

    public String getPayType() {
        return payType;
    }

    public double getCost() {
        return cost;
    }

    public int getCredits() {
        return credits;
    }

    public int getMarketType() {
        return marketType;
    }
}
