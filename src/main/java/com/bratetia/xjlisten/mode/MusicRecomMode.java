/*
 * Mutable recommended music album card: id, cover photo, album name, author name, visit count and
 * collection count, each with a getter and setter. It shares the names id, mainPhoto, specialName,
 * visitNum and collectionNum with MusicDetailCoverMode but is a separate class, so values must be
 * copied across by hand.
 */
package com.bratetia.xjlisten.mode;

/**
 * 推荐的音乐专辑
 */
public class MusicRecomMode {
    private int id;
    private String mainPhoto;
    private String specialName;
    private String authorName;
    private int visitNum;
    private int collectionNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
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
}
