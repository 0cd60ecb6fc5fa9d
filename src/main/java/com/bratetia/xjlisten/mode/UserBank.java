/*
 * Read-only bank card details: bank name, card number, extra info and the holder's real name, with
 * no setters.
 */
package com.bratetia.xjlisten.mode;

/**
 * 用户银行卡,bankCode 为卡号
 */
public class UserBank {
    private String bankName;
    private String bankCode;
    private String bankInfo;
    private String realName;

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public String getRealName() {
        return realName;
    }
}
