// Stand-in for CameraX (androidx.camera:camera-core is not served): a camera frame and its planes.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    PlaneProxy[] getPlanes();

    Image getImage();

    /**
     * CameraX's PlaneProxy also has getBuffer and getPixelStride; this stub declares only
     * getRowStride.
     */
    interface PlaneProxy {
        int getRowStride();
    }
}
