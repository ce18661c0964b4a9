package com.yy.android.library.kit.util;

import com.yy.android.library.kit.util.applifecycle.AppContext;
import com.yy.android.library.kit.util.callback.ValueCallback;
import com.yy.android.library.kit.util.download.DownloadCallback;

import java.io.File;

/**
 * Download callback that reports success and then copies the file to the gallery. valueCallback
 * may be null.
 */
final class SaveToAlbumUtil$2
implements DownloadCallback {
    ValueCallback<Boolean> valueCallback;

    @Override
    public void onDownloadComplete(boolean success,
                                   File file, long l, String e) {
        // The result reflects only the download. It is reported before the gallery save starts.
        if (valueCallback != null)
            valueCallback.onResult(success);
        if (success)
            FileHelper.saveToGallery(AppContext.getContext(), file);
    }

    @Override
    public void onDownloadProgress(int i) {

    }
}
