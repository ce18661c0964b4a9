/*
 * Declares a callback that receives a loaded Bitmap or a load failure.
 */
package club.daltelio.fresco.listener;

import android.graphics.Bitmap;

public interface LoadFrescoListener {
    void onLoadSuccess(Bitmap bitmap);
    void onLoadFailed();
}
