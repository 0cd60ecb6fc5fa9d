// Stand-in for the woblog downloader (cn.woblog.android.downloader), not served: holds the one DownloadManager (no Android service needed).
package cn.woblog.android.downloader;

import android.content.Context;

import cn.woblog.android.downloader.callback.DownloadManager;

public class DownloadService {
    public static DownloadManager downloadManager;

    /** 每个 Application 一个下载管理器 */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        if (downloadManager == null || downloadManager.context != app) {
            downloadManager = new DownloadManager(app);
        }
        return downloadManager;
    }
}
