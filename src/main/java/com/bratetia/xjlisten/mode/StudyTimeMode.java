/*
 * Stores an enter and exit time pair as a LitePal row. exitTime has no setter here, so it stays 0
 * unless assigned directly.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * 学习时长记录(LitePal表):进入和退出 app 的时间(毫秒)
 */
public class StudyTimeMode extends DataSupport {
    private long enterTime;
    private long exitTime;

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getExitTime() {
        return exitTime;
    }
}
