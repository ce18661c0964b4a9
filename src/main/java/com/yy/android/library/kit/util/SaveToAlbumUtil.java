/*
 * Copies a media file into a public album location and registers it with the system media store,
 * off the main thread. saveToAlbum wraps the file in an RxJava Observable and runs the copy and
 * registration on the FixedSchedulers scheduler. It picks the image or video route by the numeric
 * type and delivers the resulting File, or the error, to the observer on the Android main thread.
 * Images are always copied into public Pictures under a millisecond-timestamp name. Videos are
 * copied into Movies only when their path contains the checked substring, and are otherwise
 * registered where they lie. The two download callbacks bridge a finished download into these
 * saving routes.
 */
package com.yy.android.library.kit.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.yy.android.library.kit.util.applifecycle.AppContext;
import com.yy.android.library.kit.util.callback.ValueCallback;
import com.yy.android.library.kit.util.download.DownloadCallback;
import com.yy.android.library.kit.util.rxjava.FixedSchedulers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidParameterException;

/**
 * 常用的保存到相册工具
 * 图片复制到外部存储的Pictures目录，位于应用私有目录的视频复制到Movies目录，然后写入媒体库
 */
@Deprecated
public class SaveToAlbumUtil {

    /**
     * Returns the new copy, not the original; any exception from copying or from the resolver
     * insert propagates, and the map step in saveToAlbum turns it into onError.
     */
    private static File saveImageToAlbum(File orgin, Context context) throws Exception {
        String filePath = orgin.getPath();
        Log.i("SaveToAlbumUtil", "saveImageToAlbum: " + filePath);
        String extension = FileHelper.getFileExtension(filePath);
        // A source with no extension is saved as <current millis>.jpg.
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }


        // The public Pictures directory is created on demand so the copy has an existing parent.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!pictures.exists()) {
            pictures.mkdirs();
        }

        // The copy is named by the current time in milliseconds plus the source's extension.
        File outFile = new File(pictures, System.currentTimeMillis() + "." + extension);
        FileHelper.copyFile(orgin.getPath(), outFile.getPath());
        // Registers the copy's absolute path in the images collection through the DATA column,
        // with a wildcard image MIME type.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA,
                outFile.getAbsolutePath());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);


        // Asks the media scanner to index the new file so gallery apps can list it.
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
        Log.i("SaveToAlbumUtil", "save succeed:" + outFile.getAbsolutePath());
        return outFile;
    }

    /**
     * Unlike the image route, the returned File may be the original itself when no copy is made.
     */
    private static File saveVideoToAlbum(File orgin, Context context) throws IOException {
        String filePath = orgin.getPath();
        Log.i("SaveToAlbumUtil", "saveVideoToAlbum: " + filePath);
        String extension = FileHelper.getFileExtension(filePath);
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }


        //位于应用私有目录的文件，先复制并重命名到公共的Movies目录
        File out = orgin;
        // Only sources whose path contains this substring are copied into public Movies; any other
        // path is registered in place.
        if (filePath.contains("Android/data/com.example.demo")) {
            File moviesos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!moviesos.exists()) {
                moviesos.mkdirs();
            }

            File outFile = new File(moviesos, System.currentTimeMillis() + "." + extension);
            FileHelper.copyFile(orgin.getPath(), outFile.getPath());
            out = outFile;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA,
                out.getAbsolutePath());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));
        Log.i("SaveToAlbumUtil", "save succeed:" + out.getAbsolutePath());

        return out;
    }

    /**
     * fileType 1 saves an image and 2 saves a video; any other value reaches observer.onError as
     * InvalidParameterException, not as a throw to the caller. The observer always receives its
     * result on the main thread.
     */
    static void saveToAlbum(Context context, File originFile, @MediaType int fileType, DisposableObserver<File> observer) {
        Observable.just(originFile)
                .subscribeOn(FixedSchedulers.getScheduler())
                .observeOn(FixedSchedulers.getScheduler())
                .map(orgin -> {
                    // 1：图片，2：视频
                    if (fileType == 1) {
                        return saveImageToAlbum(orgin, context);
                    } else if (fileType == 2) {
                        return saveVideoToAlbum(orgin, context);
                    } else {
                        throw new InvalidParameterException("not support file type:" + fileType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(observer);

    }

    // 媒体类型：1 表示图片，2 表示视频
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {}

    /**
     * After a successful download, hands the file to saveToAlbum with the stored context, type and
     * observer; on failure it passes the error text to the same observer as a RuntimeException.
     * All three fields must be set before the download completes.
     */
    static final class AlbumSaveCallback implements DownloadCallback {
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
                Log.e("SaveToAlbumUtil", "download file failed:"+e);
                observer.onError(new RuntimeException(e));
            }
        }

        @Override
        public void onDownloadProgress(int i) {

        }
    }

    /**
     * Reports the download's success flag to the optional value callback first, then, only on
     * success, passes the file to FileHelper.saveToGallery with the application context.
     */
    static final class GallerySaveCallback
    implements DownloadCallback {
        ValueCallback<Boolean> valueCallback;

        @Override
        public void onDownloadComplete(boolean success,
                                       File file, long l, String e) {
            if (valueCallback != null)
                valueCallback.onResult(success);
            if (success)
                FileHelper.saveToGallery(AppContext.getContext(), file);
        }

        @Override
        public void onDownloadProgress(int i) {

        }
    }
}
