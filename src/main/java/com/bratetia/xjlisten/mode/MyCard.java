/*
 * Read-only membership card of twelve fields with getters only: id, name, code, money value, use
 * date and user name, a QR code string, status, and a share title, description, photo and URL.
 */
package com.bratetia.xjlisten.mode;

/**
 * 会员卡(/user/getCard、/user/getCardInfo),status 1 为已使用
 */
public class MyCard {
    private int vipCardId;
    private String name;
    private String code;
    /**
     * A double, so an amount such as 0.1 is not held exactly.
     */
    private double money;
    private String useDate;
    private String useName;
    /**
     * Held as a string; nothing here decodes or renders it.
     */
    private String qrCode;
    private int status;
    private String shareTitle;
    private String shareDescr;
    private String sharePhoto;
    private String shareUrl;

    public int getVipCardId() {
        return vipCardId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getMoney() {
        return money;
    }

    public String getUseDate() {
        return useDate;
    }

    public String getUseName() {
        return useName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getStatus() {
        return status;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescr() {
        return shareDescr;
    }

    public String getSharePhoto() {
        return sharePhoto;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
