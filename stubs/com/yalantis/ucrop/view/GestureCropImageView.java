package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop image view (uCrop is not served): shows the picture from the input
 * Uri, turns it by postRotate, and crops the centred area of the target aspect ratio, scaled down
 * to the maximum result size, into the output Uri.
 */
public class GestureCropImageView extends ImageView {
    /**
     * Only stored: this stub has no touch gestures, while uCrop's view scales, rotates and drags
     * the picture by touch.
     */
    private boolean rotateEnabled = true;
    private float targetAspectRatio = 0f;
    private int maxResultX = 0;
    private int maxResultY = 0;
    private float angle = 0f;
    private Bitmap source;
    private Uri outputUri;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultY = size;
    }

    /**
     * This stub decodes the whole picture on the calling thread at full size; uCrop loads it in
     * the background, sampled down to a maximum bitmap size.
     */
    public void setImageUri(Uri input, Uri output) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) throw new IllegalArgumentException("Cannot read an image from " + input);
        outputUri = output;
        angle = 0f;
        setImageBitmap(source);
    }

    public void postRotate(float degrees) {
        angle = (angle + degrees) % 360f;
        if (source != null) setImageBitmap(rotated());
    }

    /** The rotated picture always covers the square crop area, so there is nothing to re-fit. */
    public void setImageToWrapCropBounds() {
        invalidate();
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (source == null || outputUri == null) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        Bitmap image = rotated();
        new Thread(() -> {
            try {
                float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) image.getWidth() / image.getHeight();
                int w = image.getWidth(), h = image.getHeight();
                int cw = Math.min(w, Math.round(h * ratio)), ch = Math.min(h, Math.round(cw / ratio));
                int x = (w - cw) / 2, y = (h - ch) / 2;
                Bitmap crop = Bitmap.createBitmap(image, x, y, cw, ch);
                float scale = 1f;
                if (maxResultX > 0 && cw > maxResultX) scale = Math.min(scale, (float) maxResultX / cw);
                if (maxResultY > 0 && ch > maxResultY) scale = Math.min(scale, (float) maxResultY / ch);
                if (scale < 1f) crop = Bitmap.createScaledBitmap(crop, Math.round(cw * scale), Math.round(ch * scale), true);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(outputUri)) {
                    crop.compress(format, quality, out);
                }
                Bitmap result = crop;
                main.post(() -> callback.onBitmapCropped(outputUri, x, y, result.getWidth(), result.getHeight()));
            } catch (Throwable t) {
                main.post(() -> callback.onCropFailure(t));
            }
        }, "ucrop-save").start();
    }

    private Bitmap rotated() {
        if (angle == 0f) return source;
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }
}
