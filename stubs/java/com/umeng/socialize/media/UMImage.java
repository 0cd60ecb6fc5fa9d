// Stand-in for Umeng share (com.umeng.socialize.media), not served.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享图片：网络地址或本地路径；资源图片没有地址
 */
public class UMImage extends BaseMediaObject {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    /**
     * The resId is discarded here, while Umeng's UMImage shares that drawable resource as the
     * image.
     */
    public UMImage(Context context, int resId) {
        mUrl = null;
    }

    @Override
    public String toShareText() {
        return mUrl == null ? "" : mUrl;
    }
}
