/*
 * Holds one video product's id, title, intro, two images, category, video url and duration, share
 * url, three int flags and a tagId. Every field has a plain getter and setter. Because all fields
 * are settable, an instance can be built and filled by hand as well as read back.
 */
package com.bratetia.xjlisten.mode;

/**
 * 视频产品;也作为分享的 EventBus 事件,tagId 为发出页面的标记
 */
public class VideoRecomMode {
    /**
     * 0 until set; nothing checks that it refers to a real product.
     */
    private int productId;
    private String productTitle;
    private String productInstr;
    private String mainPhoto;
    private String picture;         //封面
    private String categoryName;
    private String videoUrl;
    /**
     * Duration is kept as text rather than a number, so it is shown as given and needs parsing for
     * any arithmetic.
     */
    private String videoDuration;
    private String shareUrl;
    /**
     * isSingular, isMultiset and isVideo are independent ints. The class does not keep them
     * mutually exclusive, so any combination can be stored.
     */
    private int isSingular;
    private int isMultiset;
    private int isVideo;
    /**
     * Defaults to 0; a value only means something once the sender sets it before posting.
     */
    private int tagId;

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

    public String getProductInstr() {
        return productInstr;
    }

    public void setProductInstr(String productInstr) {
        this.productInstr = productInstr;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getIsSingular() {
        return isSingular;
    }

    public void setIsSingular(int isSingular) {
        this.isSingular = isSingular;
    }

    public int getIsMultiset() {
        return isMultiset;
    }

    public void setIsMultiset(int isMultiset) {
        this.isMultiset = isMultiset;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
