// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// a photo file to share.
package com.dorberel.kit.sdk.creative.media;

import java.io.File;

public final class SnapPhotoFile {
    private final File file;

    SnapPhotoFile(File file) {
        this.file = file;
    }

    public File getPhotoFile() {
        return file;
    }
}
