/*
 * Message object carrying an id, a type and, optionally, a resource id, image URL and audio title.
 * Each of the four constructors fills a different subset of fields and leaves the rest at 0 or
 * null. Readers use the getters, since the class has no setters.
 */
package com.bratetia.xjlisten.mode;

public class MainSendEvent {

    /**
     * The fields are protected, so code in this package or in a subclass can read or change them
     * directly, bypassing the getters.
     */
    protected int id;
    protected int type;

    protected int resId;
    //主页海报图片
    protected String imgUrl;
    //主页音频名称
    protected String audioTitle;

    public MainSendEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public MainSendEvent(int id, int type, String imgUrl, String audioTitle) {
        this.id = id;
        this.type = type;
        this.imgUrl = imgUrl;
        this.audioTitle = audioTitle;
    }

    public MainSendEvent(int id, int type, int resId) {
        this.id = id;
        this.type = type;
        this.resId = resId;
    }

    public MainSendEvent(int id, int type, int resId, String imgUrl, String audioTitle) {
        this.id = id;
        this.type = type;
        this.resId = resId;
        this.imgUrl = imgUrl;
        this.audioTitle = audioTitle;
    }

    /**
     * Returns id under a different name; getIntype likewise returns type.
     */
    public int getIntMsgData() {
        return id;
    }

    public int getIntype() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    @Override
    public String toString() {
        return "MainSendEvent{" +
                "id=" + id +
                ", type=" + type +
                ", resId=" + resId +
                ", imgUrl='" + imgUrl + '\'' +
                ", audioTitle='" + audioTitle + '\'' +
                '}';
    }
}
