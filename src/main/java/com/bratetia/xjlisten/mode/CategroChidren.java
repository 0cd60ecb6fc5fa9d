/*
 * Read-only subcategory holding an id and a name, neither with a setter.
 */
package com.bratetia.xjlisten.mode;

/**
 * 子分类
 */
public class CategroChidren {
    private int categoriesId;
    private String categoryName;

    public int getCategoriesId() {
        return categoriesId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
