// Stand-in for Umeng share (com.umeng.socialize.shareboard), not served.
package com.umeng.socialize.shareboard;

/**
 * 分享面板上的一个平台（回调只用到 SHARE_MEDIA）
 */
public class SnsPlatform {
}
