/*
 * Holds one question with its answer, plus shop, product, author and reply details. Only isSupport
 * and supportNum have setters, so the like flag and like count can be changed in place after
 * loading while everything else stays as received.
 */
package com.bratetia.xjlisten.mode;

/**
 * 提问(/user/myQuestion、/user/findQuestionList),answer 可能为空
 */
public class QuestionBean {
    private int questionId;
    private int shopId;
    private int productId;
    private String shopName;
    private String shopPhoto;
    private String question;
    private String answer;
    private String createDate;
    private String userName;
    private String userPicture;
    private String replayPicture;
    /**
     * These three flags are stored as ints and read 0 when absent.
     */
    private int isVip;
    private int isOneself;
    private int isSupport;
    private int supportNum;

    public int getQuestionId() {
        return questionId;
    }

    public int getShopId() {
        return shopId;
    }

    public int getProductId() {
        return productId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopPhoto() {
        return shopPhoto;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public String getReplayPicture() {
        return replayPicture;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getIsOneself() {
        return isOneself;
    }

    public int getIsSupport() {
        return isSupport;
    }

    /**
     * Changes only the flag, while supportNum is separate. Callers must adjust the count
     * themselves to keep the two consistent.
     */
    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getSupportNum() {
        return supportNum;
    }

    /**
     * Plain assignment with no lower bound, so decrementing below zero is not prevented here.
     */
    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }
}
