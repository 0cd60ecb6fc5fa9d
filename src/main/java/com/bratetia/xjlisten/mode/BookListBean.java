/*
 * Holds one entry of a product list: ids, title, cover image, shop and category data, duration
 * texts, a visit count and several int markers. Each field is private behind a getter and setter
 * that pass the value through untouched, with no validation. There is no declared constructor and
 * no toString, so a new object has every int at 0 and every String at null, and printing it gives
 * only Object's class name and hash.
 */
package com.bratetia.xjlisten.mode;

public class BookListBean {

    /**
     * resTotal is stored as given; it is not computed from any other field here.
     */
    private int resTotal;
    private int productId;
    private String productTitle;
    private int categoryId;
    private String createTime;
    private String mainPhoto;
    /**
     * isrecommend and goodBookType are unchecked int codes whose values this class does not
     * interpret.
     */
    private int isrecommend;
    private String shopName;
    private int resType;
    /**
     * There are three separate duration texts: videoDuration, audioDuration and the book-set
     * duration below. None of them is parsed, so a value such as 12:30 stays text and cannot be
     * compared numerically as it is.
     */
    private String videoDuration;
    private String audioDuration;
    /**
     * type accepts any int, and nothing here restricts it to the listed codes, so the 0 of a
     * never-set field matches none of them.
     */
    private int type;//1、精品书集，2多套单品，3单套单品//标签 1 2
    private String duration;//书集专用
    private int goodBookType;
    private int shopId;
    /**
     * categoryColor is kept as text, and no colour format is checked.
     */
    private String categoryColor;
    private int isMultiset;//是否购买了部分单品：1是 0 否
    private int isAward;//是否有奖问答  1 是 0 否
    private int isSingular;//是否是精品单品 1是 0 否
    private int tag; //是否特色专区的 1是 0 否
    private int visitNum;
    private String productInstr;
    private String categoryName;

    /**
     * These three markers carry no stated codes here; they are stored as given and default to 0.
     */
    private int isAudio;
    private int isArctile;
    private int isVideo;



    public int getResTotal() {
        return resTotal;
    }

    public void setResTotal(int resTotal) {
        this.resTotal = resTotal;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getGoodBookType() {
        return goodBookType;
    }

    public void setGoodBookType(int goodBookType) {
        this.goodBookType = goodBookType;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public int getIsMultiset() {
        return isMultiset;
    }

    public void setIsMultiset(int isMultiset) {
        this.isMultiset = isMultiset;
    }

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public int getIsSingular() {
        return isSingular;
    }

    public void setIsSingular(int isSingular) {
        this.isSingular = isSingular;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public String getProductInstr() {
        return productInstr;
    }

    public void setProductInstr(String productInstr) {
        this.productInstr = productInstr;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(int isAudio) {
        this.isAudio = isAudio;
    }

    public int getIsArctile() {
        return isArctile;
    }

    public void setIsArctile(int isArctile) {
        this.isArctile = isArctile;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }
}
