/*
 * Plain holder for one book list: its id, name, intro text, two image addresses and how many books
 * it contains. Each field has a matching getter and setter with no checks.
 */
package com.bratetia.xjlisten.mode;

/**
 * 书单(/bookList/findById productBookList)
 */
public class ProductMode {
    private int bookListId;
    private String name;
    private String instr;
    private String mainPhoto;
    private String detailPhoto;
    /**
     * An int count with no range check; it is 0 when never set.
     */
    private int bookCount;

    public int getBookListId() {
        return bookListId;
    }

    public void setBookListId(int bookListId) {
        this.bookListId = bookListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getDetailPhoto() {
        return detailPhoto;
    }

    public void setDetailPhoto(String detailPhoto) {
        this.detailPhoto = detailPhoto;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }
}
