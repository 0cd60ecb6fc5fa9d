/*
 * Read-only daily saying holding a content string and an anthor string, with getters only.
 */
package com.bratetia.xjlisten.mode;

/**
 * 每日格言
 */
public class MottoMode {
    private String content;
    private String anthor;

    public String getContent() {
        return content;
    }

    public String getAnthor() {
        return anthor;
    }
}
