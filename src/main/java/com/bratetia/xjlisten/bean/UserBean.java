/*
 * Holds the logged-in user's profile: id, name, mobile, avatar, level, purse balance, points,
 * work, birth date and sex. Only getters are defined, so nothing in this class sets the values
 * after creation.
 */
package com.bratetia.xjlisten.bean;

/**
 * 登录用户信息,各项登录后存入 SP;openId 作为 sessionToken
 */
public class UserBean {
    private String openId;
    private String userName;
    private String userMobile;
    private String headPicture;
    private int userLevel;
    /**
     * The purse balance is a double and can hold fractions, unlike the integer points.
     */
    private double userPurse;
    private int userPoints;
    private String userWork;
    private String userBirth;
    private int sex;

    public String getOpenId() {
        return openId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public double getUserPurse() {
        return userPurse;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public String getUserWork() {
        return userWork;
    }

    public String getUserBirth() {
        return userBirth;
    }

    public int getSex() {
        return sex;
    }
}
