/*
 * Holds one comment: its id, the author's id, name, picture, level and membership mark, the text,
 * a support count, the creation time, and markers for support, reply, highlight and self. For a
 * reply it also carries the parent author's name and the parent text. Every field sits behind a
 * getter and setter that store the value as given.
 */
package com.bratetia.xjlisten.mode;

public class CommentBean {

    private int commentsId;
    private int userId;
    private String userName;
    private String headPicture;
    private String comment;
    /**
     * supportNum and isSupport are set separately. Setting isSupport to 1 leaves supportNum as it
     * was, so callers must update both.
     */
    private int supportNum;
    private String createTime;
    private int isSupport;
    private int isreply;//是否回复了作者1 是 0 否
    /**
     * isWonderful is an unchecked int, and no codes are defined for it here.
     */
    private int isWonderful;
    private int userLevel;
    /**
     * The parent fields have accessors named getpUserName, setpUserName, getpComment and
     * setpComment, with a lowercase p after get or set. They stay null until set.
     */
    private String pUserName;//父级的用户昵称
    private String pComment;//父级的评论内容
    /**
     * isVip and isSelf are ints, not booleans, and default to 0.
     */
    private int isVip;
    private int isSelf;

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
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

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getIsWonderful() {
        return isWonderful;
    }

    public void setIsWonderful(int isWonderful) {
        this.isWonderful = isWonderful;
    }

    public int getCommentsId() {
        return commentsId;
    }

    public void setCommentsId(int commentsId) {
        this.commentsId = commentsId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getIsreply() {
        return isreply;
    }

    public void setIsreply(int isreply) {
        this.isreply = isreply;
    }
}
