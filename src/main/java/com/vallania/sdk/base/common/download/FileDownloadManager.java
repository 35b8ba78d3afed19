/*
 * Each download runs on ExecutorManager.ioExecutor with one shared OkHttpClient. It streams the
 * body into a .part file, renames that onto the cache target, records the MIME type in FileCache,
 * then reports success. Every callback runs on that IO thread.
 */
package com.vallania.sdk.base.common.download;

import com.vallania.sdk.base.common.executor.ExecutorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads ad assets into the file cache, telling the progress in percent.
 */
public final class FileDownloadManager {
    private static final OkHttpClient client = new OkHttpClient();

    private FileDownloadManager() {}

    public static void downloadFile(String url, FileDownloadCallback callback) {
        ExecutorManager.ioExecutor.execute(() -> {
            File target = FileCache.getCacheFile(url);
            // Only the finished file is renamed to the target, so FileCache.isCached never sees a
            // half-written asset.
            File part = new File(target.getPath() + ".part");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // The failure code is the HTTP status, such as "404".
                    callback.onFailed(url, String.valueOf(response.code()));
                    return;
                }
                long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is sent only when the length is known; done * 100 stays in
                        // long, so 4096 of 8192 bytes gives 50 without overflow.
                        if (total > 0) callback.onProgress(url, (int) (done * 100 / total));
                    }
                }
                if (!part.renameTo(target)) {
                    callback.onFailed(url, "rename");
                    return;
                }
                FileCache.putMimeType(url, body.contentType() == null ? "" : body.contentType().type() + "/" + body.contentType().subtype());
                callback.onSuccess(url, target.getPath());
            } catch (Exception e) {
                part.delete();
                // The partial file is removed, and the exception's simple class name, such as
                // IOException, becomes the failure code.
                callback.onFailed(url, e.getClass().getSimpleName());
            }
        });
    }
}
