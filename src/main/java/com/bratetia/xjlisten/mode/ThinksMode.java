/*
 * Holds one top-level entry: ids, author name and picture, comment text, counts, a date string and
 * int markers, together with an ArrayList of ThinkCommentMode entries. It can be built empty and
 * filled by setters, or built with the ten-argument constructor, which fills every field except
 * headPicture and thinkCommentList. toString prints the scalar fields but not the nested list.
 */
package com.bratetia.xjlisten.mode;

import java.util.ArrayList;

public class ThinksMode {

    private int id;

    private int thinkId;

    private int productResourceId;

    private String userName;

    private String headPicture;

    private int commentNum;

    private int supportNum;

    private String createDate;

    private String comment;

    private int isSupport;

    private int isVip;

    /**
     * Null until setThinkCommentList runs, because neither constructor creates a list, so readers
     * must handle null before iterating.
     */
    private ArrayList<ThinkCommentMode> thinkCommentList;

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThinkId() {
        return thinkId;
    }

    public void setThinkId(int thinkId) {
        this.thinkId = thinkId;
    }

    public int getProductResourceId() {
        return productResourceId;
    }

    public void setProductResourceId(int productResourceId) {
        this.productResourceId = productResourceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public ArrayList<ThinkCommentMode> getThinkCommentList() {
        return thinkCommentList;
    }

    /**
     * Stores the caller's list reference itself, so later additions or removals on that list are
     * visible through getThinkCommentList.
     */
    public void setThinkCommentList(ArrayList<ThinkCommentMode> thinkCommentList) {
        this.thinkCommentList = thinkCommentList;
    }

    /**
     * Leaves all ints at 0 and all references null until the setters run.
     */
    public ThinksMode() {
    }

    /**
     * Argument order matters because several parameters share a type. id, thinkId and
     * productResourceId are consecutive ints, as are commentNum and supportNum and later isSupport
     * and isVip, so swapped values compile without error. Example: new ThinksMode(1, 2, 3, name,
     * 4, 5, date, text, 0, 1) sets commentNum 4 and supportNum 5 and leaves headPicture null.
     */
    public ThinksMode(int id, int thinkId, int productResourceId, String userName, int commentNum, int supportNum, String createDate, String comment, int isSupport, int isVip) {
        this.id = id;
        this.thinkId = thinkId;
        this.productResourceId = productResourceId;
        this.userName = userName;
        this.commentNum = commentNum;
        this.supportNum = supportNum;
        this.createDate = createDate;
        this.comment = comment;
        this.isSupport = isSupport;
        this.isVip = isVip;
    }

    @Override
    public String toString() {
        return "ThinksMode{" +
                "id=" + id +
                ", thinkId=" + thinkId +
                ", productResourceId=" + productResourceId +
                ", userName='" + userName + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", commentNum=" + commentNum +
                ", supportNum=" + supportNum +
                ", createDate='" + createDate + '\'' +
                ", comment='" + comment + '\'' +
                ", isSupport=" + isSupport +
                ", isVip=" + isVip +
                '}';
    }
}
