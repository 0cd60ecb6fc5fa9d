/*
 * Holds the details of one product as plain mutable state: ids for the product, shop, category and
 * resource, display text and image addresses, counters such as comments, supports, questions and
 * visits, and a set of int flags. Every field is private and is reached only through its getter
 * and setter, which store and return the value unchanged with no checks. toString renders all the
 * fields on one line. No constructor is declared, so the implicit no-argument one leaves every int
 * at 0, the double at 0.0 and every String at null until a setter runs.
 */
package com.bratetia.xjlisten.mode;

public class BookDetail {

    /**
     * The numeric identifiers are plain ints, and nothing here checks that they are positive or
     * that productId, shopId and categoryId agree with one another.
     */
    private int productId;
    private int shopId;
    private int categoryId;
    /**
     * resType is an unchecked int code; this class gives no meaning to its values and never
     * compares it.
     */
    private int resType;
    private String productTitle;
    private String shopName;
    private String mainPhoto;
    private String productDesc;
    /**
     * The counters are independent fields. Setting isSupport to 1 does not raise supportNum, and
     * setting supportNum does not touch isSupport, so callers must keep the two consistent
     * themselves.
     */
    private int commentNum;
    private int supportNum;
    private String anthor;
    private int questionNum;
    /**
     * createTime is kept as raw text. Nothing parses or validates it here, so its format is
     * whatever the caller sets.
     */
    private String createTime;
    /**
     * Like the commented flags below, these are ints rather than booleans; the setters accept any
     * value, so a 2 is stored as 2, and a flag never set stays 0.
     */
    private int isSupport;
    private int isColl;
    private String resUrl;
    private String shopPhoto;
    private String productInstr;
    private String categoryName;
    private int visitNum;
    private int isAudio;//是否已购音频UI
    private int isArctile;//是否购买文章 1是  0 否
    private int isVideo;//是否购买视频
    private String shareUrl;
    private int isVIP;//是否是会员 1是 0 否
    /**
     * resourceId is a separate id from productId; the class never links or compares the two.
     */
    private int resourceId;
    private int isFocusShop;//是否关注店铺 1是 0 否
    /**
     * Held as a double while the other yes/no fields are ints, so toString prints a set value of 1
     * as information=1.0 and the default as information=0.0.
     */
    private double information;//是否完善信息 0 否 1是
    private int isReadAll;//是否完薄 0 否 1是
    /**
     * vipDescr, qqUrl and wxUrl are free text stored as given; null is accepted and stays null.
     */
    private String vipDescr;
    private String qqUrl;
    private String wxUrl;
    private int isAward;//是否有奖问答 1是 0 否
    private String answerAwardUrl;//奖品url
    private int answerBatchId;//批量号

    /**
     * intro and productQRcode sit apart from the other fields but behave the same way: plain
     * Strings that stay null until set.
     */
    private String intro;//介绍
    private String productQRcode;//二维码

    public String getProductQRcode() {
        return productQRcode;
    }

    public void setProductQRcode(String productQRcode) {
        this.productQRcode = productQRcode;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getAnswerBatchId() {
        return answerBatchId;
    }

    public void setAnswerBatchId(int answerBatchId) {
        this.answerBatchId = answerBatchId;
    }

    public String getAnswerAwardUrl() {
        return answerAwardUrl;
    }

    public void setAnswerAwardUrl(String answerAwardUrl) {
        this.answerAwardUrl = answerAwardUrl;
    }

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public String getQqUrl() {
        return qqUrl;
    }

    public void setQqUrl(String qqUrl) {
        this.qqUrl = qqUrl;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    public String getVipDescr() {
        return vipDescr;
    }

    public void setVipDescr(String vipDescr) {
        this.vipDescr = vipDescr;
    }

    public int getIsReadAll() {
        return isReadAll;
    }

    public void setIsReadAll(int isReadAll) {
        this.isReadAll = isReadAll;
    }

    public double getInformation() {
        return information;
    }

    public void setInformation(double information) {
        this.information = information;
    }

    public int getIsFocusShop() {
        return isFocusShop;
    }

    public void setIsFocusShop(int isFocusShop) {
        this.isFocusShop = isFocusShop;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProductInstr() {
        return productInstr;
    }

    public void setProductInstr(String productInstr) {
        this.productInstr = productInstr;
    }

    public String getShopPhoto() {
        return shopPhoto;
    }

    public void setShopPhoto(String shopPhoto) {
        this.shopPhoto = shopPhoto;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public int getIsColl() {
        return isColl;
    }

    public void setIsColl(int isColl) {
        this.isColl = isColl;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }

    public String getAnthor() {
        return anthor;
    }

    public void setAnthor(String anthor) {
        this.anthor = anthor;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    /**
     * Lists every field in declaration order. Numbers appear bare and Strings inside single
     * quotes, so a null String shows as 'null' and cannot be told from the text null. For example,
     * a fresh object starts BookDetail{productId=0, shopId=0, categoryId=0, resType=0,
     * productTitle='null', and so on.
     */
    @Override
    public String toString() {
        // Each field needs its own term in this chain, so a field added to the class is left out
        // of the output until a term is added here as well.
        return "BookDetail{" +
                "productId=" + productId +
                ", shopId=" + shopId +
                ", categoryId=" + categoryId +
                ", resType=" + resType +
                ", productTitle='" + productTitle + '\'' +
                ", shopName='" + shopName + '\'' +
                ", mainPhoto='" + mainPhoto + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", commentNum=" + commentNum +
                ", supportNum=" + supportNum +
                ", anthor='" + anthor + '\'' +
                ", questionNum=" + questionNum +
                ", createTime='" + createTime + '\'' +
                ", isSupport=" + isSupport +
                ", isColl=" + isColl +
                ", resUrl='" + resUrl + '\'' +
                ", shopPhoto='" + shopPhoto + '\'' +
                ", productInstr='" + productInstr + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", visitNum=" + visitNum +
                ", isAudio=" + isAudio +
                ", isArctile=" + isArctile +
                ", isVideo=" + isVideo +
                ", shareUrl='" + shareUrl + '\'' +
                ", isVIP=" + isVIP +
                ", resourceId=" + resourceId +
                ", isFocusShop=" + isFocusShop +
                ", information=" + information +
                ", isReadAll=" + isReadAll +
                ", vipDescr='" + vipDescr + '\'' +
                ", qqUrl='" + qqUrl + '\'' +
                ", wxUrl='" + wxUrl + '\'' +
                ", isAward=" + isAward +
                ", answerAwardUrl='" + answerAwardUrl + '\'' +
                ", answerBatchId=" + answerBatchId +
                ", intro='" + intro + '\'' +
                ", productQRcode='" + productQRcode + '\'' +
                '}';
    }
}
