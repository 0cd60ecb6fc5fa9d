/*
 * An event carrying the download info whose status changed, set once at construction.
 */
package com.bratetia.xjlisten.down;

import cn.woblog.android.downloader.domain.DownloadInfo;

/**
 * 下载状态变化事件（EventBus）
 */
public class DownloadStatusChanged {

    private final DownloadInfo downloadInfo;

    public DownloadStatusChanged(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
