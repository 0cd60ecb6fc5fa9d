/*
 * LitePal row that caches one playlist response. Six values set by the constructor sit next to the
 * raw json string. Only json has a getter, so the other values are reached only through LitePal
 * queries on their columns.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * 播放列表接口返回的缓存(LitePal表),列名即字段名
 */
public class PlayListCache extends DataSupport {
    private int productId;
    private int type;
    private int shopId;
    private int categoryId;
    private String params;
    private String verson;      //app 版本名
    private String json;

    public PlayListCache(int productId, int type, int shopId, int categoryId, String params, String verson, String json) {
        this.productId = productId;
        this.type = type;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.params = params;
        this.verson = verson;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
