package com.yy.android.library.kit.util;

import android.content.Context;
import android.util.Log;

import com.yy.android.library.kit.util.download.DownloadCallback;

import io.reactivex.observers.DisposableObserver;

import java.io.File;

/**
 * Download callback that forwards a downloaded file into saveToAlbum. The observer, context and
 * fileType must be set before the download finishes.
 */
final class SaveToAlbumUtil$1  implements DownloadCallback {
    DisposableObserver
            observer;
    Context context;
    @SaveToAlbumUtil.MediaType
    int fileType;

    @Override
    public void onDownloadComplete(boolean succes, File file, long l, String e) {
        if (succes) {
            SaveToAlbumUtil.saveToAlbum(context, file, fileType, observer);
        } else {
            // The download's message string becomes the RuntimeException message passed to
            // onError.
            Log.e("SaveToAlbumUtil", "download file failed:"+e);
            observer.onError(new RuntimeException(e));
        }
    }

    @Override
    public void onDownloadProgress(int i) {

    }
}
