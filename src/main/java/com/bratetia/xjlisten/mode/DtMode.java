/*
 * Read-only answer-award record: id, title, description, creation date text, photo and an integer
 * status, with getters only.
 */
package com.bratetia.xjlisten.mode;

/**
 * 答题奖励记录(/user/awardRecords),status 1 为已领奖
 */
public class DtMode {
    private int awardRecordId;
    private String title;
    private String descr;
    private String createDate;
    private String photo;
    /**
     * Defaults to 0 when absent.
     */
    private int status;

    public int getAwardRecordId() {
        return awardRecordId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStatus() {
        return status;
    }
}
