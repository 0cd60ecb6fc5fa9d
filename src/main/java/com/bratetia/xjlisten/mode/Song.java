/*
 * Wraps a single path string for one queue entry; it is null until set.
 */
package com.bratetia.xjlisten.mode;

/**
 * 播放队列里的一首,path 为网络地址或本地文件
 */
public class Song {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
