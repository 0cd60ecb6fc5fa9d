/*
 * An immutable local download record matching one database row, built once and then only read
 * through its getters.
 */
package com.bratetia.xjlisten.down;

/**
 * 本地下载记录：id 为下载地址的 hashCode，type 为播放类型，productId 为产品（或合集里的资源）id
 */
public class MyBusinessInfLocal {

    /**
     * The row's primary key; saving another record with the same id replaces the stored one.
     */
    private int id;
    private String name;
    private String icon;
    private String url;
    private int type;
    private int productId;

    public MyBusinessInfLocal(int id, String name, String icon, String url, int type, int productId) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.type = type;
        this.productId = productId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getProductId() {
        return productId;
    }
}
