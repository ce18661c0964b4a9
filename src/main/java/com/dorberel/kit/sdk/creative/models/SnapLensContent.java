/*
 * Snap content that opens the camera with a lens loaded: it reports camera as its target and a
 * wildcard MIME type, carries no media file, and exposes a required string plus an optional one
 * taken from its launch data.
 */
package com.dorberel.kit.sdk.creative.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorberel.kit.sdk.creative.media.SnapLensLaunchData;

import java.io.File;

/**
 * SnapLensContent class that is used to open the Snapchat camera with lens pre-loaded.
 */
public final class SnapLensContent extends SnapContent {

    @NonNull
    private String new_;

    @Nullable
    private SnapLensLaunchData try_;

    @Nullable
    public final String break_() {
        // Gives null when no launch data is attached, instead of throwing.
        return try_ != null ? try_.do__2() : null;
    }

    @NonNull
    public final String this_() {
        return new_;
    }

    @Override
    public final String for_() {
        return "camera";
    }

    @Override
    public final String new_() {
        // The wildcard type matches any media type, since no media file goes with lens content.
        return "*/*";
    }

    @Nullable
    @Override
    public final File try_() {
        // Always null; lens content has no file to share.
        return null;
    }
}
