/*
 * Holds one comment entry: the author's name and head picture, the comment text, a support count,
 * a creation date string and int markers, plus pComment and pUserName. ThinksMode keeps a list of
 * these entries in thinkCommentList. The class has only the implicit constructor and plain
 * accessors, and its toString lists every field except isSelf.
 */
package com.bratetia.xjlisten.mode;

public class ThinkCommentMode {

    /**
     * The field is spelled thinkCommonId, and its getter and setter use the same spelling.
     */
    private int thinkCommonId;

    private String userName;

    private String headPicture;

    private String comment;

    private int supportNum;

    /**
     * Stored as a String, so the date comes back in whatever text format the caller used; no
     * parsing happens here.
     */
    private String createDate;

    /**
     * isreply, isSupport and isVip are stored as ints, so any value passes through the setters
     * unchanged.
     */
    private int isreply;


    private int isSupport;

    private int isVip;

    /**
     * isSelf is the one field toString leaves out, so log output cannot show it.
     */
    private int isSelf;

    /**
     * Because a single lowercase letter precedes the capital, the accessors are named getpComment
     * and setpComment, matching the JavaBean rule for such fields. Renaming the field means
     * updating every caller too.
     */
    private String pComment;

    private String pUserName;

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getpComment() {
        return pComment;
    }

    public void setpComment(String pComment) {
        this.pComment = pComment;
    }

    public String getpUserName() {
        return pUserName;
    }

    public void setpUserName(String pUserName) {
        this.pUserName = pUserName;
    }

    public int getThinkCommonId() {
        return thinkCommonId;
    }

    public void setThinkCommonId(int thinkCommonId) {
        this.thinkCommonId = thinkCommonId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public int getIsreply() {
        return isreply;
    }

    public void setIsreply(int isreply) {
        this.isreply = isreply;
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

    @Override
    public String toString() {
        return "ThinkCommentMode{" +
                "thinkCommonId=" + thinkCommonId +
                ", userName='" + userName + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", comment='" + comment + '\'' +
                ", supportNum=" + supportNum +
                ", createDate='" + createDate + '\'' +
                ", isreply=" + isreply +
                ", isSupport=" + isSupport +
                ", isVip=" + isVip +
                ", pComment='" + pComment + '\'' +
                ", pUserName='" + pUserName + '\'' +
                '}';
    }
}
