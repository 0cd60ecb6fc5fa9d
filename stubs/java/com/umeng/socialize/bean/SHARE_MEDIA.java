// Stand-in for Umeng share (com.umeng.socialize.bean), not served.
package com.umeng.socialize.bean;

/**
 * 分享/登录平台；toString() 即常量名
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
