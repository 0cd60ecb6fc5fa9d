// Stand-in for the woblog downloader (cn.woblog.android.downloader), not served: download events, on the main thread.
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.exception.DownloadException;

public interface DownloadListener {
    void onStart();

    void onWaited();

    void onDownloading(long progress, long size);

    void onPaused();

    void onDownloadSuccess();

    void onDownloadFailed(DownloadException e);

    void onRemoved();
}
