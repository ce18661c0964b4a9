// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// a photo to share, opened in Snapchat's preview.
package com.dorberel.kit.sdk.creative.models;

import com.dorberel.kit.sdk.creative.media.SnapPhotoFile;

import java.io.File;

public final class SnapPhotoContent extends SnapContent {
    private final SnapPhotoFile photo;

    public SnapPhotoContent(SnapPhotoFile photo) {
        this.photo = photo;
    }

    @Override
    public String for_() {
        return "preview";
    }

    @Override
    public String new_() {
        return "image/*";
    }

    @Override
    public File try_() {
        return photo.getPhotoFile();
    }
}
