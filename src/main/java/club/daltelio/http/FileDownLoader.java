/*
 * Downloads a URL to a file inside the constructor, blocking the calling thread until it finishes.
 * It sends stored cookies and accepts gzip, streams the body into a ".temp" file, renames that
 * file to the final name, and reports the outcome through the optional listener. dirPath and
 * fileName are joined by plain concatenation, so dirPath needs a trailing separator: "/data/dl/"
 * plus "a.zip" gives "/data/dl/a.zip.temp".
 */
package club.daltelio.http;

import androidx.annotation.Nullable;

import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.CloseableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 文件下载器
 */
public class FileDownLoader {

    /**
     * 文件下载结果回调
     */
    public interface FileDownLoaderListener {
        void onDownloadComplete(int totalFileSize);

        void onDownloadError(int responseCode, @Nullable String msg);
    }

    /**
     * default FileDownLoader
     *
     * @param downloadUrl 下载的url
     * @param dirPath     文件存放地址
     * @param fileName    文件名称
     * @param listener    下载结果回调
     */
    public FileDownLoader(String downloadUrl, String dirPath, String fileName, FileDownLoaderListener listener) {
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setRequestProperty("Cookie", CookieHelper.getAllCookies());
            uc.setRequestProperty("Accept-Encoding", "gzip");
            uc.setReadTimeout(30000);

            // Any status other than 200 is reported with an empty message and returns before any
            // directory or file is created; the finally block still runs on null streams.
            if (uc.getResponseCode() != 200) {
                if (listener != null) {
                    listener.onDownloadError(uc.getResponseCode(), "");
                }
                return;
            }

            // The gzip stream is added only when the server says it used gzip, so plain bodies are
            // read as they arrive.
            if ("gzip".equals(uc.getContentEncoding())) {
                inputStream = new GZIPInputStream(uc.getInputStream());
            } else {
                inputStream = uc.getInputStream();
            }

            // This is the Content-Length header: -1 when absent, and the compressed size when gzip
            // was used, so it can differ from the bytes written.
            int fileSize = uc.getContentLength();
            File fileSavePath = new File(dirPath);
            if (!(fileSavePath.exists() && fileSavePath.isDirectory())) {
                fileSavePath.mkdirs();
            }

            // Writing to a ".temp" name keeps a partial download from appearing under the final
            // name.
            File file = new File(dirPath + fileName + ".temp");
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            File targetFile = new File(dirPath + fileName);
            file.renameTo(targetFile);

            if (listener != null) {
                listener.onDownloadComplete(fileSize);
            }

        } catch (Exception e) {
            // Every exception, whether I/O, malformed URL or timeout, is reported as code -1 with
            // the exception message.
            ActionLog.log("filedownLoader", e.getMessage());
            if (listener != null) {
                listener.onDownloadError(-1, e.getMessage());
            }
        }finally {
            // Both streams are closed here on every path, including the early return after a
            // non-200 response.
            CloseableUtils.closeQuietly(fos);
            CloseableUtils.closeQuietly(inputStream);
        }
    }
}
