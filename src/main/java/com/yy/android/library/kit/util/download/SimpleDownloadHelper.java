package com.yy.android.library.kit.util.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file on OkHttp's threads; the callback runs there too. The body goes to
 * "name.tmp" first and is renamed when complete.
 */
public class SimpleDownloadHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private File directory;
    private String fileName;
    private DownloadCallback callback;

    private SimpleDownloadHelper(String url) {
        this.url = url;
    }

    public static SimpleDownloadHelper newRequest(String url) {
        return new SimpleDownloadHelper(url);
    }

    public SimpleDownloadHelper setDirectory(File directory) {
        this.directory = directory;
        return this;
    }

    public SimpleDownloadHelper setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public SimpleDownloadHelper setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        final File target = new File(directory, fileName);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(false, target, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        finish(false, target, 0, "HTTP " + response.code());
                        return;
                    }
                    save(body, target);
                } catch (IOException e) {
                    finish(false, target, 0, e.getMessage());
                }
            }
        });
    }

    private void save(ResponseBody body, File target) throws IOException {
        directory.mkdirs();
        File temp = new File(directory, fileName + ".tmp");
        long total = body.contentLength();
        long written = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (total > 0 && callback != null) {
                    callback.onDownloadProgress((int) (written * 100 / total));
                }
            }
        }
        if (target.exists()) {
            target.delete();
        }
        boolean renamed = temp.renameTo(target);
        finish(renamed, target, written, renamed ? null : "rename failed");
    }

    private void finish(boolean success, File file, long length, String error) {
        if (callback != null) {
            callback.onDownloadComplete(success, file, length, error);
        }
    }
}
