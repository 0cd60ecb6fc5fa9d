/*
 * Mutable music category: an integer id and a display name, each with a getter and setter; id
 * defaults to 0.
 */
package com.bratetia.xjlisten.mode;

/**
 * 音乐分类(/music/getMusicCategories)
 */
public class CategroMusic {
    private int id;
    private String categoryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
