/*
 * Holds one collected item: its collection id and type, the id, image and title of the collected
 * thing, its content text, the collection time, a combined-purchase marker and a resource id. Each
 * private field has a getter and setter that pass the value through unchanged.
 */
package com.bratetia.xjlisten.mode;

public class CollectionBean {

    private int collectionId;
    /**
     * somethingId is independent of resourceId, and nothing here keeps the two related.
     */
    private int somethingId;
    /**
     * content defaults to null and stays null until set.
     */
    private String content;
    /**
     * colletionType is an unchecked int; this class assigns no meaning to its values.
     */
    private int colletionType;
    /**
     * collectionTime is raw text and is never parsed here.
     */
    private String collectionTime;
    private String somethingImg;
    private String somethingTitle;
    private int isCombines;//是否多套联购  1是  0否

    private int resourceId;//视频id

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getIsCombines() {
        return isCombines;
    }

    public void setIsCombines(int isCombines) {
        this.isCombines = isCombines;
    }

    public String getSomethingImg() {
        return somethingImg;
    }

    public void setSomethingImg(String somethingImg) {
        this.somethingImg = somethingImg;
    }

    public String getSomethingTitle() {
        return somethingTitle;
    }

    public void setSomethingTitle(String somethingTitle) {
        this.somethingTitle = somethingTitle;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getSomethingId() {
        return somethingId;
    }

    public void setSomethingId(int somethingId) {
        this.somethingId = somethingId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColletionType() {
        return colletionType;
    }

    public void setColletionType(int colletionType) {
        this.colletionType = colletionType;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }
}
