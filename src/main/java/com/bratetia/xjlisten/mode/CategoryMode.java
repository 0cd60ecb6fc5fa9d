/*
 * Mutable category entry holding an id, a name, a normal and a selected icon, a page-set tag and
 * an optional list of subcategories. chidrenList starts null and stays null until setChidrenList
 * is called, so readers must check it before iterating.
 */
package com.bratetia.xjlisten.mode;

import java.util.ArrayList;

/**
 * 分类;子分类(childrens)由调用方单独解析后 setChidrenList,tag 由页面设置
 */
public class CategoryMode {
    private int categoriesId;
    private String categoryName;
    private String icon;
    private String lightIcon;       //选中时的图标
    /**
     * An int, so it reads 0 until a page sets it.
     */
    private int tag;
    /**
     * The getter returns the very list that was set, so edits made through it change this
     * category.
     */
    private ArrayList<CategroChidren> chidrenList;

    public int getCategoriesId() {
        return categoriesId;
    }

    public void setCategoriesId(int categoriesId) {
        this.categoriesId = categoriesId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLightIcon() {
        return lightIcon;
    }

    public void setLightIcon(String lightIcon) {
        this.lightIcon = lightIcon;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public ArrayList<CategroChidren> getChidrenList() {
        return chidrenList;
    }

    public void setChidrenList(ArrayList<CategroChidren> chidrenList) {
        this.chidrenList = chidrenList;
    }
}
