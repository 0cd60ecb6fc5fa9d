// Stand-in for the woblog downloader (cn.woblog.android.downloader), not served: why a download failed.
package cn.woblog.android.downloader.exception;

public class DownloadException extends Exception {
    public DownloadException(Throwable cause) {
        super(cause);
    }
}
