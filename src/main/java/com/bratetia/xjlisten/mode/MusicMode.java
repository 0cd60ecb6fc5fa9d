/*
 * Mutable description of one playable audio item, carrying product and resource ids and titles,
 * duration text, type, audio URL, cover, play state, three share links, intro and share photo. All
 * 16 fields have a getter and setter, so an instance can be filled field by field from any source
 * and changed in place.
 */
package com.bratetia.xjlisten.mode;

/**
 * 一条可播放的音频;也是 audio.db 里 audioinfo 表的一行(id 为行号)
 */
public class MusicMode {
    /**
     * Reads 0 until set, since int fields default to 0; it is a separate value from productId and
     * resourceId.
     */
    private int id;
    private int productId;
    private String productTitle;
    private String duration;
    /**
     * productId and resourceId identify the content; productTitle and resourceTitle hold the
     * matching display names.
     */
    private int resourceId;
    private String resourceTitle;
    private int type;
    /**
     * isCombines and isPlay are ints, not booleans, and read 0 when absent.
     */
    private int isCombines;
    /**
     * Nullable string; nothing here checks that it is set before use.
     */
    private String audioUrl;
    private String mainPhoto;
    private int isPlay;
    /**
     * The three share URLs sit side by side; setting one does not fill the others.
     */
    private String shareUrl;
    private String wxShareUrl;
    private String pshareUrl;
    private String intro;
    /**
     * Separate from mainPhoto, so a share image can differ from the cover.
     */
    private String sharePhoto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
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

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsCombines() {
        return isCombines;
    }

    public void setIsCombines(int isCombines) {
        this.isCombines = isCombines;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWxShareUrl() {
        return wxShareUrl;
    }

    public void setWxShareUrl(String wxShareUrl) {
        this.wxShareUrl = wxShareUrl;
    }

    public String getPshareUrl() {
        return pshareUrl;
    }

    public void setPshareUrl(String pshareUrl) {
        this.pshareUrl = pshareUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSharePhoto() {
        return sharePhoto;
    }

    public void setSharePhoto(String sharePhoto) {
        this.sharePhoto = sharePhoto;
    }
}
