/*
 * LitePal row recording how far playback got in one resource of one product. The two-argument
 * constructor leaves saveTime at 0, the start of the audio. The three-argument constructor chains
 * to it and then sets the position.
 */
package com.bratetia.xjlisten.mode;

import org.litepal.crud.DataSupport;

/**
 * 音频播放位置记录(LitePal表),按 productId + resId 查询
 */
public class AudioRecord extends DataSupport {
    private int productId;
    private int resId;
    private long saveTime;      //播放到的位置(毫秒)

    public AudioRecord(int productId, int resId) {
        this.productId = productId;
        this.resId = resId;
    }

    public AudioRecord(int productId, int resId, long saveTime) {
        this(productId, resId);
        this.saveTime = saveTime;
    }

    public int getProductId() {
        return productId;
    }

    public int getResId() {
        return resId;
    }

    public long getSaveTime() {
        return saveTime;
    }
}
