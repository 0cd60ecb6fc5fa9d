// Stand-in for the woblog downloader (cn.woblog.android.downloader), not served: real HTTP downloads through OkHttp.
package cn.woblog.android.downloader.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static cn.woblog.android.downloader.domain.DownloadInfo.*;

/**
 * 同时最多下载 2 个，其余排队（onWaited）。暂停后继续时用 Range 从已下载处续传。
 * 下载记录按 url 存在内存里，并写入 files/downloads.json，重启后仍在（未完成的变为暂停）。
 */
public class DownloadManager {
    private static final int MAX_RUNNING = 2;

    public final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final Map<String, DownloadInfo> infos = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private final File store;
    private int queued;

    public DownloadManager(Context context) {
        this.context = context;
        store = new File(context.getFilesDir(), "downloads.json");
        if (store.exists()) {
            try (Reader r = new FileReader(store)) {
                for (DownloadInfo info : gson.fromJson(r, DownloadInfo[].class)) {
                    if (info.getStatus() <= STATUS_WAIT) info.setStatus(STATUS_PAUSED);
                    infos.put(info.getUri(), info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void download(final DownloadInfo info) {
        synchronized (this) {
            DownloadInfo old = infos.put(info.getUri(), info);
            if (old != null && old != info) move(old, STATUS_REMOVED, STATUS_PREPARE_DOWNLOAD, STATUS_DOWNLOADING, STATUS_WAIT);
            info.setStatus(STATUS_WAIT);
            if (++queued > MAX_RUNNING) post(info, DownloadListener::onWaited);
        }
        save();
        executor.execute(() -> {
            try {
                run(info);
            } finally {
                synchronized (this) {
                    queued--;
                }
            }
        });
    }

    public void resume(DownloadInfo info) {
        download(info);
    }

    public void pause(DownloadInfo info) {
        if (move(info, STATUS_PAUSED, STATUS_PREPARE_DOWNLOAD, STATUS_DOWNLOADING, STATUS_WAIT)) {
            save();
            post(info, DownloadListener::onPaused);
        }
    }

    /** 移除任务；未下完的文件一并删掉，已下完的文件留给调用者处理 */
    public void remove(DownloadInfo info) {
        int before = info.getStatus();
        synchronized (this) {
            infos.remove(info.getUri());
            info.setStatus(STATUS_REMOVED);
        }
        if (before != STATUS_COMPLETED) new File(info.getPath()).delete();
        save();
        post(info, DownloadListener::onRemoved);
    }

    public synchronized List<DownloadInfo> findAllDownloading() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : infos.values()) if (info.getStatus() != STATUS_COMPLETED) list.add(info);
        return list;
    }

    public synchronized List<DownloadInfo> findAllDownloaded() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : infos.values()) if (info.getStatus() == STATUS_COMPLETED) list.add(info);
        return list;
    }

    private void run(DownloadInfo info) {
        if (!move(info, STATUS_PREPARE_DOWNLOAD, STATUS_WAIT)) return;
        post(info, DownloadListener::onStart);
        File file = new File(info.getPath());
        long start = info.getProgress() > 0 && file.length() == info.getProgress() ? info.getProgress() : 0;
        Request.Builder rb = new Request.Builder().url(info.getUri());
        if (start > 0) rb.header("Range", "bytes=" + start + "-");
        try (Response response = client.newCall(rb.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            if (response.code() != 206) start = 0;
            long length = response.body().contentLength();
            info.setProgress(start);
            info.setSize(length < 0 ? 0 : start + length);
            if (!move(info, STATUS_DOWNLOADING, STATUS_PREPARE_DOWNLOAD)) return;
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            long last = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (info.getStatus() != STATUS_DOWNLOADING) return; // 已暂停或移除
                    out.write(buf, 0, n);
                    info.setProgress(info.getProgress() + n);
                    long now = System.nanoTime() / 1000000;
                    if (now - last >= 300) {
                        last = now;
                        post(info, l -> l.onDownloading(info.getProgress(), info.getSize()));
                    }
                }
            }
            if (length < 0) info.setSize(info.getProgress());
            if (move(info, STATUS_COMPLETED, STATUS_DOWNLOADING)) {
                save();
                post(info, l -> {
                    l.onDownloading(info.getProgress(), info.getSize());
                    l.onDownloadSuccess();
                });
            }
        } catch (Exception e) {
            if (move(info, STATUS_ERROR, STATUS_PREPARE_DOWNLOAD, STATUS_DOWNLOADING)) {
                save();
                post(info, l -> l.onDownloadFailed(new DownloadException(e)));
            }
        }
    }

    /** 状态是 from 之一时改为 to */
    private synchronized boolean move(DownloadInfo info, int to, int... from) {
        for (int s : from) {
            if (info.getStatus() == s) {
                info.setStatus(to);
                return true;
            }
        }
        return false;
    }

    private synchronized void save() {
        try (Writer w = new FileWriter(store)) {
            gson.toJson(infos.values(), w);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 在主线程通知任务当前的监听 */
    private void post(DownloadInfo info, Consumer<DownloadListener> event) {
        handler.post(() -> {
            DownloadListener l = info.getDownloadListener();
            if (l != null) event.accept(l);
        });
    }
}
