/*
 * Adapts the EasyPhotos ImageEngine interface to Glide, so the photo picker loads thumbnails, GIFs
 * and bitmaps through one shared instance. The three display methods pass a Uri to Glide and let
 * it fill the ImageView asynchronously. getCacheBitmap instead blocks until it has a decoded
 * bitmap.
 */
package club.daltelio.ui.web.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    /**
     * Created lazily by getInstance; the private constructor keeps other code from making more
     * instances.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Requesting a bitmap rather than a GIF makes Glide decode a single still frame, so no
     * animation plays.
     */
    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    /**
     * Blocks the caller until Glide has loaded the image and sized it to width by height; Glide
     * refuses to wait like this on the main thread, and a load failure surfaces as the thrown
     * exception.
     */
    @Override
    public Bitmap getCacheBitmap(final Context context, Uri uri, final int width, final int height) throws Exception {
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(width, height)
                .get();
    }

}
