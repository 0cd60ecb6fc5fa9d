/*
 * Holds a user's money, credits, VIP markers, user id, name, picture, share link and several date
 * strings. Each is a plain field with a matching getter and setter, and toString prints every one
 * of them.
 */
package com.bratetia.xjlisten.mode;

public class UserExpandBean {

    // 余额
    private double money;

    // 剩余积分
    private int credits;

    // 是否是vip用户
    private int vipUser;

    // 用户ID
    private int user;

    /**
     * dates, createDate and updateDate are three independent strings. Nothing here orders or
     * parses them, so any text format the caller sets is returned unchanged.
     */
    private String dates;

    //用户名
    private String presenteeName;

    private String createDate;

    /**
     * isvip is separate from vipUser, and setting one does not update the other, so the two can
     * disagree if a caller fills only one.
     */
    private int isvip;

    private String updateDate;

    private String headPicture;

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getPresenteeName() {
        return presenteeName;
    }

    public void setPresenteeName(String presenteeName) {
        this.presenteeName = presenteeName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    /**
     * money is a double, so amounts such as 0.1 + 0.2 add to 0.30000000000000004 rather than 0.3;
     * rounding and formatting are left to callers.
     */
    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getVipUser() {
        return vipUser;
    }

    public void setVipUser(int vipUser) {
        this.vipUser = vipUser;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    /**
     * Includes every field, headPicture and shareUrl among them, so logging this object also
     * writes the user's name and picture link.
     */
    @Override
    public String toString() {
        return "UserExpandBean{" +
                "money=" + money +
                ", credits=" + credits +
                ", vipUser=" + vipUser +
                ", user=" + user +
                ", dates='" + dates + '\'' +
                ", presenteeName='" + presenteeName + '\'' +
                ", createDate='" + createDate + '\'' +
                ", isvip=" + isvip +
                ", updateDate='" + updateDate + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }
}
