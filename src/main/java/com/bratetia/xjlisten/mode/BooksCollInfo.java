/*
 * Plain mutable holder for one library holding of a book: author, call number, shelving info,
 * ISBN, owning shop name and an integer status, with a getter and setter for each of the six
 * fields. Because isbn is a String, leading zeros and an X check digit survive.
 */
package com.bratetia.xjlisten.mode;

/**
 * 图书馆藏信息(/borrow/getBooksCollInfo),status 1、2 由页面区分
 */
public class BooksCollInfo {
    private String author;
    private String bookIndexNo;     //索书号
    private String inBookInfo;
    private String isbn;
    private String shopName;
    /**
     * Defaults to 0 when not set, which is outside the 1 and 2 the pages tell apart.
     */
    private int status;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookIndexNo() {
        return bookIndexNo;
    }

    public void setBookIndexNo(String bookIndexNo) {
        this.bookIndexNo = bookIndexNo;
    }

    public String getInBookInfo() {
        return inBookInfo;
    }

    public void setInBookInfo(String inBookInfo) {
        this.inBookInfo = inBookInfo;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
