/*
 * Read-only resource of a weekly book with an id, a title and two separate integer fields, isAudio
 * and isVideo, so audio and video are recorded independently.
 */
package com.bratetia.xjlisten.mode;

/**
 * 周读书籍的资源(/product/getWeekReadBookInfo productResources)
 */
public class JdListMode {
    private int id;
    private String title;
    private int isAudio;
    private int isVideo;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIsAudio() {
        return isAudio;
    }

    public int getIsVideo() {
        return isVideo;
    }
}
