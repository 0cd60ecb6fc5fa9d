// Stand-in for Umeng share (com.umeng.socialize.media), not served.
package com.umeng.socialize.media;

/**
 * 分享网页：标题、描述和链接
 */
public class UMWeb extends BaseMediaObject {

    private final String mUrl;
    private String mTitle, mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    // 缩略图：系统的文字分享用不上
    public void setThumb(UMImage thumb) {
    }

    @Override
    public String toShareText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{mTitle, mDescription, mUrl}) {
            if (s != null && s.length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "").append(s);
            }
        }
        return sb.toString();
    }
}
