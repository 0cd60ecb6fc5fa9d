/*
 * Read-only points history entry: a description, an integer points value and the creation date as
 * text.
 */
package com.bratetia.xjlisten.mode;

/**
 * 积分明细(/user/getCreditsRecordList)
 */
public class IntegralBean {
    private String des;
    private int credits;
    private String createDate;

    public String getDes() {
        return des;
    }

    public int getCredits() {
        return credits;
    }

    public String getCreateDate() {
        return createDate;
    }
}
