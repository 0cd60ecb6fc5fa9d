/*
 * Detail record holding ids, title and photo, descriptive texts, counters for visits, comments,
 * supports and questions, and int flags for media and user state. The class has only the implicit
 * no-argument constructor, so every field is 0 or null until its setter runs. Each getter returns
 * exactly what was set, with no derivation or checks. No toString, equals or hashCode is defined,
 * so printing or comparing instances falls back to the behaviour inherited from Object.
 */
package com.bratetia.xjlisten.mode;

/**
 * <pre>
 * desc   :
 *      整本书数据 图文详情 专辑 产品详情 数据都可以用的介绍
 * </pre>
 */


public class ProductDetailMode {
    /**
     * answerAwardUrl, answerBatchId and isAward are stored separately, and nothing here keeps them
     * consistent: a caller can set a batch id while isAward stays 0.
     */
    private String answerAwardUrl;
    private int answerBatchId;
    /**
     * Stored as text, so leading zeros and hyphens survive unchanged.
     */
    private String isbn;
    /**
     * isArctile, isAudio and isVideo are independent ints, so an item can report any combination
     * of them, including all three or none.
     */
    private int isArctile;
    //是否有语音
    private int isAudio;
    //是否有视频
    private int isVideo;
    private String categoryName;
    //浏览量
    private int visitNum;
    //产品ID
    private int productId;
    private String productTitle;
    private String mainPhoto;
    //评论数
    private int commentNum;
    //点赞数
    private int supportNum;

    /**
     * productDesc, productInstr and productShareInstr are three separate texts; none falls back to
     * another when it is null.
     */
    private String productDesc;
    private String productInstr;
    private int resourceId;
    /**
     * The accessor names keep the field spellings exactly, so callers must use getIsrecommend and
     * getIsSingular as written.
     */
    private int isrecommend;
    private int isSingular;
    private int goodBookType;

    //是否收藏
    private int isColl;
    //是否点赞
    private int isSupport;
    //问题数量
    private int questionNum;
    //是否有抽奖活动
    private int isAward;


    private String productShareInstr;

    public String getProductShareInstr() {
        return productShareInstr;
    }

    public void setProductShareInstr(String productShareInstr) {
        this.productShareInstr = productShareInstr;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public String getAnswerAwardUrl() {
        return answerAwardUrl;
    }

    public void setAnswerAwardUrl(String answerAwardUrl) {
        this.answerAwardUrl = answerAwardUrl;
    }

    public int getAnswerBatchId() {
        return answerBatchId;
    }

    public void setAnswerBatchId(int answerBatchId) {
        this.answerBatchId = answerBatchId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public int getIsArctile() {
        return isArctile;
    }

    public void setIsArctile(int isArctile) {
        this.isArctile = isArctile;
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

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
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

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductInstr() {
        return productInstr;
    }

    public void setProductInstr(String productInstr) {
        this.productInstr = productInstr;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getIsSingular() {
        return isSingular;
    }

    public void setIsSingular(int isSingular) {
        this.isSingular = isSingular;
    }

    public int getGoodBookType() {
        return goodBookType;
    }

    public void setGoodBookType(int goodBookType) {
        this.goodBookType = goodBookType;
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
}
