package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/** Stand-in for EasyPhotos (not served): opens the album picker. */
public final class EasyPhotos {
    /** The extra of the result intent that holds the picked photos (an ArrayList of Photo). */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        // useWidth and imageEngine are dropped here, while EasyPhotos keeps both for its album.
        return new AlbumBuilder(activity, isShowCamera);
    }
}
