/*
 * Settings go either into fields or straight into the drawee hierarchy, and the loading paths read
 * them, so setters must run before load or loadWithNewLoader. Both loaders start with prepare,
 * which stores the URI and placeholder. load then builds an image request, resized when setResize
 * was called, and asks FrescoFactory for a controller that reads this view through its interface
 * getters. loadWithNewLoader instead asks FrescoUtils for a bitmap and posts it to the main
 * thread, but only if no later load has changed the URI.
 */
package club.daltelio.fresco.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import club.daltelio.fresco.FrescoUtils;
import club.daltelio.fresco.listener.LoadFrescoListener;

/**
 * The app's image view (a Fresco drawee). load shows a URL or local path through a drawee
 * controller; loadWithNewLoader fetches the decoded bitmap through the image pipeline and shows
 * that. Options (corners, circle, fade, size, postprocessor) are set before loading.
 */
public class FrescoImageView extends SimpleDraweeView implements BaseFrescoImageView {

    private String thumbnailUrl;
    private int defaultResID;
    private ImageRequest imageRequest;
    private Postprocessor postProcessor;
    /**
     * Animated images play on their own unless setAnim(false) is called before loading.
     */
    private boolean autoPlayAnimations = true;
    /**
     * Null means the image is decoded at full size.
     */
    private Point size;

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnim(boolean anim) {
        autoPlayAnimations = anim;
    }

    public void setFadeTime(int durationMs) {
        getHierarchy().setFadeDuration(durationMs);
    }

    public void setCornerRadius(int radius) {
        // A zero or negative radius leaves the current rounding as it is.
        if (radius > 0) {
            setRoundingParmas(RoundingParams.fromCornersRadius(radius));
        }
    }

    public void setRoundingParmas(RoundingParams params) {
        getHierarchy().setRoundingParams(params);
    }

    public void asCircle() {
        setRoundingParmas(RoundingParams.asCircle());
    }

    public void setPostProcessor(Postprocessor postProcessor) {
        this.postProcessor = postProcessor;
    }

    /**
     * Decodes the image at this size (in pixels) instead of its full size.
     */
    public void setResize(Point size) {
        this.size = size;
    }

    private void prepare(String uri, int placeholder) {
        // A local path becomes a file URI.
        thumbnailUrl = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
        defaultResID = placeholder;
        // A zero placeholder keeps whatever placeholder the hierarchy already has.
        if (placeholder > 0) {
            getHierarchy().setPlaceholderImage(placeholder);
        }
    }

    public void load(String uri, int placeholder) {
        prepare(uri, placeholder);
        // A null or empty URI stops after prepare, so the current controller is not replaced.
        if (TextUtils.isEmpty(thumbnailUrl)) {
            return;
        }
        // The request is stored in a field so FrescoFactory, which receives this view, can read it
        // through getImageRequest.
        imageRequest = size != null ? FrescoFactory.createResizedThumbnailRequest(this, size)
                : FrescoFactory.createThumbnailRequest(this);
        setController(FrescoFactory.buildController(this));
    }

    public void loadWithNewLoader(String uri, int placeholder) {
        prepare(uri, placeholder);
        if (TextUtils.isEmpty(thumbnailUrl)) {
            return;
        }
        // The URI is captured so the callback can tell whether a later load replaced it.
        final String requested = thumbnailUrl;
        Handler main = new Handler(Looper.getMainLooper());
        // A missing size is passed as 0 by 0. Only a BasePostprocessor is passed; any other
        // postprocessor is not used on this path.
        FrescoUtils.getInstance().loadImage(getContext(), requested, size != null ? size.x : 0, size != null ? size.y : 0,
                postProcessor instanceof BasePostprocessor ? (BasePostprocessor) postProcessor : null,
                new LoadFrescoListener() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        // The pipeline recycles its bitmap, so the view gets a copy.
                        final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                        // setImageBitmap must run on the main thread, and thumbnailUrl is read
                        // there too, after any later prepare has already updated it.
                        main.post(() -> {
                            // Example: load A, then B before A finishes; when A's bitmap arrives
                            // thumbnailUrl is B, so A's copy is not shown.
                            if (requested.equals(thumbnailUrl)) {
                                setImageBitmap(copy);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailUrl;
    }

    @Override
    public String getLowThumbnailUrl() {
        return null;
    }

    @Override
    public int getDefaultResID() {
        return defaultResID;
    }

    @Override
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public ImageRequest getLowImageRequest() {
        // Built on every call rather than stored.
        return FrescoFactory.createLowThumbnailRequest(this);
    }

    @Override
    public DraweeController getDraweeController() {
        return getController();
    }

    @Override
    public ControllerListener getControllerListener() {
        return null;
    }

    @Override
    public Postprocessor getPostProcessor() {
        return postProcessor;
    }

    @Override
    public boolean getAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    @Override
    public boolean getTapToRetryEnabled() {
        return false;
    }

    @Override
    public boolean getAutoRotateEnabled() {
        return true;
    }
}
