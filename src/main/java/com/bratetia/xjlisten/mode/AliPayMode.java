/*
 * Read-only result of creating a payment order. All three fields are strings, so the amount must
 * be parsed before any arithmetic.
 */
package com.bratetia.xjlisten.mode;

/**
 * 支付宝下单返回(/pay/createOrder)
 */
public class AliPayMode {
    private String orderId;
    private String orderNumber;     //订单号
    private String amount;          //金额

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }
}
