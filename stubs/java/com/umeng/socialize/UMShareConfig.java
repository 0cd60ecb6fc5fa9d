// Stand-in for Umeng share (com.umeng.socialize), not served.
package com.umeng.socialize;

/**
 * 第三方登录的设置；这里的登录不会授权成功，设置用不上
 */
public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
