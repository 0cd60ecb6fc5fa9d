/*
 * Mutable album track with an id, a title and a duration, each with a getter and setter.
 */
package com.bratetia.xjlisten.mode;

/**
 * 音乐专辑里的一首(/music/musicSpecialDetail chapters、/bookCourse/moreChapter)
 */
public class MusicDetailListMode {
    private int id;
    private String productTitle;
    /**
     * Held as a display string, so sorting or summing durations needs parsing first.
     */
    private String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
