/*
 * Holds the title of one downloaded item, set once and only read afterwards.
 */
package com.bratetia.xjlisten.bean;

/**
 * 已下载列表的一项
 */
public class DownBean {
    private String title;

    public DownBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
