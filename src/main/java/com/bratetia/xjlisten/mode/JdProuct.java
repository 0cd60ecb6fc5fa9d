/*
 * Plain mutable holder for a product's title, main photo, instruction text and three int fields.
 * Each field starts as null or 0 and changes only through its setter, and toString prints every
 * field.
 */
package com.bratetia.xjlisten.mode;

public class JdProuct {
    private String productTitle;
    private String mainPhoto;
    private String productInstr;
    /**
     * Kept as an int rather than a boolean, so the setter stores any int it receives unchanged and
     * no range check is made.
     */
    private int isColl;
    //是否参加活动
    private int isAward;

    /**
     * Defaults to 0 when never set, so callers cannot tell it apart from a real batch id of 0.
     */
    private int answerBatchId;

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public int getAnswerBatchId() {
        return answerBatchId;
    }

    public void setAnswerBatchId(int answerBatchId) {
        this.answerBatchId = answerBatchId;
    }

    public int getIsColl() {
        return isColl;
    }

    public void setIsColl(int isColl) {
        this.isColl = isColl;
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

    public String getProductInstr() {
        return productInstr;
    }

    public void setProductInstr(String productInstr) {
        this.productInstr = productInstr;
    }

    @Override
    public String toString() {
        return "JdProuct{" +
                "productTitle='" + productTitle + '\'' +
                ", mainPhoto='" + mainPhoto + '\'' +
                ", productInstr='" + productInstr + '\'' +
                ", isColl=" + isColl +
                ", isAward=" + isAward +
                ", answerBatchId=" + answerBatchId +
                '}';
    }
}
