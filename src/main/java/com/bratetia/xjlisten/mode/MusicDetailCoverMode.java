/*
 * Mutable header of a music album detail: id, name, cover photo, HTML memo, visit, collection and
 * comment counts, three is-prefixed ints, and a support count. All 11 fields have a getter and
 * setter, so a page can update counts and state in place after a user action and bind the same
 * object again.
 */
package com.bratetia.xjlisten.mode;

/**
 * 音乐专辑详情(/music/musicSpecialDetail music),specialMemo 为 html
 */
public class MusicDetailCoverMode {
    private int id;
    private String specialName;
    private String mainPhoto;
    private String specialMemo;
    private int visitNum;
    /**
     * Independent of isColl, so changing isColl leaves this count as it was.
     */
    private int collectionNum;
    private int commentNum;
    /**
     * isBookShelf, isColl and isSupport are ints rather than booleans and read 0 when absent.
     */
    private int isBookShelf;
    private int isColl;
    private int isSupport;
    /**
     * Separate from isSupport; setting one leaves the other unchanged, so both need updating
     * together to stay consistent.
     */
    private int supportNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getSpecialMemo() {
        return specialMemo;
    }

    public void setSpecialMemo(String specialMemo) {
        this.specialMemo = specialMemo;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    public void setCollectionNum(int collectionNum) {
        this.collectionNum = collectionNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getIsBookShelf() {
        return isBookShelf;
    }

    public void setIsBookShelf(int isBookShelf) {
        this.isBookShelf = isBookShelf;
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

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }
}
