// Stand-in for Umeng share (com.umeng.socialize.media), not served.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享表情/动图：本地或网络路径
 */
public class UMEmoji extends BaseMediaObject {

    private final String mPath;

    public UMEmoji(Context context, String path) {
        mPath = path;
    }

    // 缩略图：系统的文字分享用不上
    public void setThumb(UMImage thumb) {
    }

    @Override
    public String toShareText() {
        return mPath;
    }
}
