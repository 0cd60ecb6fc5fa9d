/*
 * Carries one recommended product: id, type, name, cover photo, intro, title, and the multiset,
 * audio and video flags. Three constructors fill growing subsets of the first six fields and a
 * no-argument one fills none, so any field a constructor skips keeps Java's default (0 or null)
 * until its setter runs. productTitle, isAudio and isVideo are never set by any constructor and
 * come only from setters.
 */
package com.bratetia.xjlisten.bean;

public class RecommendBean {
    //isAudio	int	是否有音频展示
    //isVideo	int	是否有视频展示
    //isMultiset	int	是否专辑,1 是，0 否
    //productTitle	String	标题
    private int productId;
    private int type;
    private String productName;
    private String mainPhoto;

    private String intro;

    private String productTitle;

    private int isMultiset;

    private int isAudio;

    private int isVideo;

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public int getIsAudio() {
        return isAudio;
    }

    public void setIsAudio(int isAudio) {
        this.isAudio = isAudio;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getIsMultiset() {
        return isMultiset;
    }

    public void setIsMultiset(int isMultiset) {
        this.isMultiset = isMultiset;
    }

    /**
     * Six-argument form, the only constructor that sets isMultiset; isAudio and isVideo still
     * start at 0 and productTitle at null.
     */
    public RecommendBean(int productId, int type, String productName, String mainPhoto, String intro, int isMultiset) {
        this.productId = productId;
        this.type = type;
        this.productName = productName;
        this.mainPhoto = mainPhoto;
        this.intro = intro;
        this.isMultiset = isMultiset;
    }

    /**
     * Same as the six-argument form minus isMultiset, which therefore stays 0.
     */
    public RecommendBean(int productId, int type, String productName, String mainPhoto, String intro) {
        this.productId = productId;
        this.type = type;
        this.productName = productName;
        this.mainPhoto = mainPhoto;
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Every String field starts null and every int 0, so all values must come through the setters.
     */
    public RecommendBean() {

    }

    /**
     * Leaves intro null and isMultiset 0, so a bean built this way returns null from getIntro and
     * 0 from getIsMultiset until their setters are called.
     */
    public RecommendBean(int productId, int type, String productName, String mainPhoto) {
        this.productId = productId;
        this.type = type;
        this.productName = productName;
        this.mainPhoto = mainPhoto;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }
    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }


}
