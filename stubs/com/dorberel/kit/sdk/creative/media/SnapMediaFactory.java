// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// wraps local files as shareable media.
package com.dorberel.kit.sdk.creative.media;

import java.io.File;
import java.io.FileNotFoundException;

public final class SnapMediaFactory {
    public SnapPhotoFile getSnapPhotoFromFile(File file) throws FileNotFoundException {
        // No size limit is checked, unlike the kit.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new SnapPhotoFile(file);
    }
}
