package com.bratetia.xjlisten.mode;

/**
 * 首页听书栏目的书(/home AUDIOBOOKS、/product/getAllByCategoryLimit),字段同 BookListBean
 */
public class ListenBookListBean extends BookListBean {
}
