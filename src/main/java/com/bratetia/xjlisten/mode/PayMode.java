/*
 * Read-only prepay result holding three strings, appid, partnerid and prepayId, with getters only.
 */
package com.bratetia.xjlisten.mode;

/**
 * 微信预支付返回(/pay/payPreWeixin)
 */
public class PayMode {
    private String appid;
    private String partnerid;       //商户号
    private String prepayId;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }
}
