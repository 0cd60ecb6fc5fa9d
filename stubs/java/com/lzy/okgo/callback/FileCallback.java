// Stand-in for OkGo 2.x (com.lzy.okgo), not served: saves the body to <external files>/Download/<last url segment>.
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    /** 进度 0..1，在主线程回调 */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convert(Response response) throws Exception {
        Context ctx = OkGo.getContext();
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(ctx.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        List<String> segs = response.request().url().pathSegments();
        // The name comes only from the last URL path segment. The library also reads the
        // Content-Disposition header and accepts a name from the caller.
        String name = segs.get(segs.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);
        long total = response.body().contentLength();
        long current = 0, lastSize = 0, lastTime = System.nanoTime() / 1000000;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.nanoTime() / 1000000;
                // 每 200ms 报一次进度，结束时再报一次
                if (now - lastTime >= 200) {
                    progress(current, total, (current - lastSize) * 1000 / (now - lastTime));
                    lastTime = now;
                    lastSize = current;
                }
            }
        }
        progress(current, total, 0);
        return file;
    }

    private void progress(long size, long total, long speed) {
        float p = total > 0 ? (float) size / total : 0;
        OkGo.handler.post(() -> downloadProgress(size, total, p, speed));
    }
}
