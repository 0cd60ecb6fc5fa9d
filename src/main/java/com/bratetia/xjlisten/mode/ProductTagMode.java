/*
 * Holds a tag's id and name, readable only, since there are no setters.
 */
package com.bratetia.xjlisten.mode;

/**
 * 产品标签
 */
public class ProductTagMode {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
