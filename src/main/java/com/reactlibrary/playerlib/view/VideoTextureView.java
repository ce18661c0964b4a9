package com.reactlibrary.playerlib.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.reactlibrary.MeasureHelper;
import com.reactlibrary.playerlib.inter.listener.OnTextureListener;

/**
 * Texture the player draws into. It sizes itself to the video by the aspect ratio code (see
 * MeasureHelper) and passes its surface events to one OnTextureListener.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final MeasureHelper measureHelper = new MeasureHelper(this);
    private OnTextureListener onTextureListener;

    public VideoTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnTextureListener(OnTextureListener listener) {
        this.onTextureListener = listener;
    }

    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    /**
     * Remeasures for a new video size; a size already in use changes nothing.
     */
    public void adaptVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            measureHelper.setVideoRotation((int) rotation);
            requestLayout();
        }
    }

    /**
     * Puts the view centred beneath the other children of the container, first taking it out of any earlier
     * parent.
     */
    public void addTextureView(FrameLayout container, VideoTextureView textureView) {
        if (textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        container.addView(textureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (onTextureListener != null) onTextureListener.onSurfaceAvailable(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (onTextureListener != null) onTextureListener.onSurfaceSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return onTextureListener == null || onTextureListener.onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (onTextureListener != null) onTextureListener.onSurfaceUpdated(surface);
    }
}
