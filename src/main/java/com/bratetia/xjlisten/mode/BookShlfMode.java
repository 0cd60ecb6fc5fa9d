/*
 * Holds one bookshelf item: shelf and product ids, a name, a cover image, type codes, reading
 * progress text and a selection mark. The fields are private and exposed by getters and setters
 * that store values unchanged. The implicit no-argument constructor leaves ints at 0, Strings at
 * null and the selection mark false.
 */
package com.bratetia.xjlisten.mode;

public class BookShlfMode {

    /**
     * bookShelfId, id and productId are three separate ints, and no method here ties one to
     * another.
     */
    private int bookShelfId;
    private String name;
    private String bookPhoto;
    private int resType;
    private int id;
    /**
     * The accessors for this boolean are isSelect() and setSelect(). It is independent of every
     * other field, so toggling it changes nothing else.
     */
    private boolean isSelect;
    private int productType;//1、单篇视频 2、单期音频  3、单套书集  4、多套书集
    private int isrecommend;
    private int goodBookType;
    private int productId;


    private int isMultiset;//是否有多套购买
    private String progress;//已看几级几节
    /**
     * isCombines and isMultiset are distinct fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    private int isCombines;//是否多套购买

    public int getIsCombines() {
        return isCombines;
    }

    public void setIsCombines(int isCombines) {
        this.isCombines = isCombines;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getIsMultiset() {
        return isMultiset;
    }

    public void setIsMultiset(int isMultiset) {
        this.isMultiset = isMultiset;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getGoodBookType() {
        return goodBookType;
    }

    public void setGoodBookType(int goodBookType) {
        this.goodBookType = goodBookType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookShelfId() {
        return bookShelfId;
    }

    public void setBookShelfId(int bookShelfId) {
        this.bookShelfId = bookShelfId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookPhoto() {
        return bookPhoto;
    }

    public void setBookPhoto(String bookPhoto) {
        this.bookPhoto = bookPhoto;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }
}
