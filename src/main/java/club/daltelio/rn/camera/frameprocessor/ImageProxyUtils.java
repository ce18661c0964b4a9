/*
 * Static helpers, kept through code shrinking, that read plane layout from a CameraX ImageProxy
 * and check whether its underlying Image can still be used.
 */
package club.daltelio.rn.camera.frameprocessor;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.camera.core.ImageProxy;

import com.facebook.proguard.annotations.DoNotStrip;

@Keep
@DoNotStrip
public class ImageProxyUtils {

    @Keep
    @DoNotStrip
    public static int getBytesPerRow(ImageProxy proxy) {
        // Reads the row stride of plane 0 only, so a proxy with no planes throws
        // ArrayIndexOutOfBoundsException.
        return proxy.getPlanes()[0].getRowStride();
    }

    @Keep
    @DoNotStrip
    public static int getPlanesCount(ImageProxy proxy) {
        return proxy.getPlanes().length;
    }

    @Keep
    @DoNotStrip
    @SuppressLint("UnsafeOptInUsageError")
    public static boolean isImageProxyValid(ImageProxy proxy) {
        try {
            if (proxy.getImage() == null) {
                return false;
            }
            // Reading the crop rect throws once the Image is closed, and the catch turns that into
            // false.
            proxy.getImage().getCropRect();

            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
