/*
 * Play record persisted through LitePal: extending DataSupport makes each instance something the
 * library can save, query and delete, with the private fields mapped to columns. It bundles
 * product and resource ids, titles, an audio URL, photos, share links and several int flags, all
 * set through plain accessors. toString prints only productId, resourceId and type, so log lines
 * show none of the URLs or text fields.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * <pre>
 * desc   :
 *      播放模型数据
 * </pre>
 */


public class PlayMode extends DataSupport {
    /**
     * productId and resourceId, together with type, are the only values toString reports.
     */
    private int productId;
    private int resourceId;
    private String productTitle;
    private int type;
    private String resourceTitle;
    private String audioUrl;
    private int isCombines;
    /**
     * Held as a String rather than a number, so whatever text format the caller supplies is stored
     * as is, and any arithmetic on it needs parsing first.
     */
    private String duration;
    private String mainPhoto;
    private String sharePhoto;
    private String intro;
    private String name;
    private int goodBookType;
    private int isPlay;
    private int hasAdvertising;
    /**
     * goodBooksInstr and goodBooksInstrTitle are separate fields; setting one leaves the other
     * unchanged.
     */
    private String goodBooksInstr ;
    private String goodBooksInstrTitle;
    /**
     * shareUrl and wxShareUrl are independent fields, and neither is derived from the other.
     */
    private String shareUrl;
    private String wxShareUrl;
    /**
     * The explicit 0 matches the int default, so a new object looks the same as one whose setter
     * received 0.
     */
    private int isThis=0;

    private int goodBooksSymbol;

    public int getGoodBooksSymbol() {
        return goodBooksSymbol;
    }

    public void setGoodBooksSymbol(int goodBooksSymbol) {
        this.goodBooksSymbol = goodBooksSymbol;
    }

    public int getIsThis() {
        return isThis;
    }

    public void setIsThis(int isThis) {
        this.isThis = isThis;
    }

    /**
     * Declared apart from the other fields but handled the same way: a private int with a plain
     * getter and setter, 0 until set.
     */
    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public String getGoodBooksInstrTitle() {
        return goodBooksInstrTitle;
    }

    public void setGoodBooksInstrTitle(String goodBooksInstrTitle) {
        this.goodBooksInstrTitle = goodBooksInstrTitle;
    }

    public String getGoodBooksInstr() {
        return goodBooksInstr;
    }

    public void setGoodBooksInstr(String goodBooksInstr) {
        this.goodBooksInstr = goodBooksInstr;
    }

    public int getHasAdvertising() {
        return hasAdvertising;
    }

    public void setHasAdvertising(int hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getSharePhoto() {
        return sharePhoto;
    }

    public void setSharePhoto(String sharePhoto) {
        this.sharePhoto = sharePhoto;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getGoodBookType() {
        return goodBookType;
    }

    public void setGoodBookType(int goodBookType) {
        this.goodBookType = goodBookType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * Reports only three fields, so two objects with equal productId, resourceId and type print
     * identically even when their other fields differ.
     */
    @Override
    public String toString() {
        return "PlayMode{" +
                "productId=" + productId +
                ", resourceId=" + resourceId +
                ", type=" + type +
                '}';
    }
}
