package com.yy.android.library.kit.util.download;

import java.io.File;

/**
 * Reports a SimpleDownloadHelper download.
 */
public interface DownloadCallback {

    /**
     * @param success whether the whole body was written
     * @param file    the target file
     * @param length  the bytes written
     * @param error   the failure message, or null
     */
    void onDownloadComplete(boolean success, File file, long length, String error);

    /**
     * @param progress 0..100; only reported when the server gives a length
     */
    void onDownloadProgress(int progress);
}
