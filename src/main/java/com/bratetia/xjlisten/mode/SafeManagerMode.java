/*
 * Read-only binding flags for each third-party account, stored as ints that default to 0.
 */
package com.bratetia.xjlisten.mode;

/**
 * 第三方账号绑定情况:qq、微信、新浪微博
 */
public class SafeManagerMode {
    private int qq;
    private int wx;
    private int xl;

    public int getQq() {
        return qq;
    }

    public int getWx() {
        return wx;
    }

    public int getXl() {
        return xl;
    }
}
