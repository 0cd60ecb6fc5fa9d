/*
 * Read-only detail of one book resource: ids, a think count, title, audio and video URLs, text
 * content, and credit lines for preparation, anchor, author and editor with intros. audioUrl alone
 * has a setter, so it is the only field callers can replace after parsing.
 */
package com.bratetia.xjlisten.mode;

/**
 * 单个资源详情(/product/getResourceDetailsById productResource)
 */
public class JdResource {
    private int productId;
    private int resourceId;
    private int thinkNum;
    private String title;
    private String audioUrl;
    private String videoUrl;
    private String content;
    private String preparation;
    private String anchor;
    private String anchorIntro;
    private String author;
    private String authorIntro;
    private String editor;

    public int getProductId() {
        return productId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getThinkNum() {
        return thinkNum;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * The only mutable field; videoUrl and the rest stay exactly as set.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getContent() {
        return content;
    }

    public String getPreparation() {
        return preparation;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getAnchorIntro() {
        return anchorIntro;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public String getEditor() {
        return editor;
    }
}
