/*
 * Adapter for the downloader library's DownloadListener that funnels every download lifecycle
 * callback into one abstract onRefresh, so a subclass writes a single refresh routine instead of
 * seven handlers. The soft-referenced tag lets that routine reach the object to update without
 * keeping it reachable.
 */
package com.bratetia.xjlisten.down;

import java.lang.ref.SoftReference;

import cn.woblog.android.downloader.callback.DownloadListener;
import cn.woblog.android.downloader.exception.DownloadException;

/**
 * 下载的每个回调都转为 onRefresh，userTag 为要刷新的对象
 */
public abstract class MyDownloadListener implements DownloadListener {

    /**
     * A soft reference can be cleared under memory pressure, so callers of getUserTag must handle
     * get() returning null.
     */
    private SoftReference<Object> userTag;

    public MyDownloadListener(SoftReference<Object> userTag) {
        this.userTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return userTag;
    }

    public abstract void onRefresh();

    @Override
    public void onStart() {
        onRefresh();
    }

    @Override
    public void onWaited() {
        onRefresh();
    }

    @Override
    public void onDownloading(long progress, long size) {
        // Progress and size are dropped, so onRefresh receives no numbers; it simply runs once for
        // each call of this callback.
        onRefresh();
    }

    @Override
    public void onPaused() {
        onRefresh();
    }

    @Override
    public void onDownloadSuccess() {
        onRefresh();
    }

    @Override
    public void onDownloadFailed(DownloadException e) {
        onRefresh();
    }

    @Override
    public void onRemoved() {
        onRefresh();
    }
}
