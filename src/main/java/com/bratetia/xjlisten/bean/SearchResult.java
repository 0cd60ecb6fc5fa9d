/*
 * Groups one kind of search results: a type code and the list of data items. The type can be set,
 * but no getter reads it here.
 */
package com.bratetia.xjlisten.bean;

import com.bratetia.xjlisten.mode.SearchDataBean;

import java.util.ArrayList;

/**
 * 一组搜索结果,type 为结果类型
 */
public class SearchResult {
    private int type;
    private ArrayList<SearchDataBean> list;

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<SearchDataBean> getList() {
        return list;
    }

    public void setList(ArrayList<SearchDataBean> list) {
        this.list = list;
    }
}
