package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Stand-in for EasyPhotos (not served): the album is the device's picker, asked by the intent
 * {@link #ACTION_PICK} with the album's settings as extras; it answers with the picked photos in
 * {@link EasyPhotos#RESULT_PHOTOS}.
 */
public class AlbumBuilder {
    public static final String ACTION_PICK = "com.huantansheng.easyphotos.PICK";
    private final Activity activity;
    private final Intent intent = new Intent(ACTION_PICK);

    public AlbumBuilder(Activity activity, boolean isShowCamera) {
        this.activity = activity;
        intent.putExtra("showCamera", isShowCamera).putExtra("count", 1);
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        intent.putExtra("fileProviderAuthority", authority);
        return this;
    }

    public AlbumBuilder setCount(int count) {
        intent.putExtra("count", count);
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean show) {
        intent.putExtra("puzzleMenu", show);
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean show) {
        intent.putExtra("cleanMenu", show);
        return this;
    }

    public AlbumBuilder setVideo(boolean show) {
        intent.putExtra("video", show);
        return this;
    }

    public AlbumBuilder setCameraLocation(int location) {
        intent.putExtra("cameraLocation", location);
        return this;
    }

    /** Shows only the given types ("image", "video", "gif"). */
    public AlbumBuilder filter(String... types) {
        intent.putExtra("filter", types);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Delivers the answer to the callback through a headless fragment of a FragmentActivity. */
    public void start(SelectCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        fragment.intent = intent;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "easyphotos").commitNow();
    }

    public static class ResultFragment extends Fragment {
        SelectCallback callback;
        Intent intent;

        @Override
        public void onStart() {
            super.onStart();
            if (intent != null) {
                startActivityForResult(intent, 1);
                intent = null;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ArrayList<Photo> photos = data == null ? null : data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
            if (resultCode == Activity.RESULT_OK && callback != null) {
                // isOriginal is always false here; EasyPhotos passes whether the original-picture
                // option was chosen.
                callback.onResult(photos, false);
            } else if (callback != null) {
                callback.onCancel();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
