/*
 * Weekly-read book holding display data together with per-viewer state across 11 fields. Only
 * isColl, isSupport and supportNum have setters, so these three are the only values that can
 * change after parsing; the other eight are read-only.
 */
package com.bratetia.xjlisten.mode;

/**
 * 周读书籍(/product/getWeekReadBookInfo product)
 */
public class JdListProductMode {
    private int id;
    private String productTitle;
    private String productInstr;
    private String categoryName;
    private String mainPhoto;
    private int visitNum;
    private int commentNum;
    private int goodBookType;
    private int isColl;
    private int isSupport;
    private int supportNum;

    public int getId() {
        return id;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductInstr() {
        return productInstr;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getGoodBookType() {
        return goodBookType;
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

    public int getSupportNum() {
        return supportNum;
    }

    /**
     * Stored apart from isSupport; changing one does not update the other.
     */
    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }
}
