/*
 * Holds only the user's nickname, which can be read but not set here.
 */
package com.bratetia.xjlisten.mode;

/**
 * 用户基本信息(/user/experience userBase)
 */
public class UserInfo {
    private String userNick;

    public String getUserNick() {
        return userNick;
    }
}
