/*
 * Read-only wallet line: a description, a date kept as text and an amount held as a double.
 */
package com.bratetia.xjlisten.mode;

/**
 * 钱包明细(/user/userPurseInfo userPurses)
 */
public class UserPurses {
    private String des;
    private String createDate;
    private double money;

    public String getDes() {
        return des;
    }

    public String getCreateDate() {
        return createDate;
    }

    public double getMoney() {
        return money;
    }
}
