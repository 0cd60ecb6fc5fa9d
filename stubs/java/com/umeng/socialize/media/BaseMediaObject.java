// Stand-in for Umeng share (com.umeng.socialize.media), not served.
package com.umeng.socialize.media;

/**
 * 分享内容，交给系统分享时用它的文字
 */
public abstract class BaseMediaObject {

    public abstract String toShareText();
}
