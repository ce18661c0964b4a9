/*
 * Works out the width and height a video view should take from the parent's measure specs, the
 * video frame size, its sample aspect ratio, its rotation and an aspect mode. The setters only
 * store values. measure must run after them and before getMeasuredWidth or getMeasuredHeight,
 * which return the last result.
 */
package com.reactlibrary;

import android.view.View;

import java.lang.ref.WeakReference;

public final class MeasureHelper {
    private int degree;
    private int mMeasuredHeight;
    private int mMeasuredWidth;
    private int mSarDen;
    private int mSarNum;
    /**
     * rmode picks the sizing rule in measure. Modes 0, 4 and 5 fit inside the spec, and 1 fills it
     * and may overflow one side. Mode 3 passes the specs through, and any other value fits but
     * never grows beyond the video's own size. Modes 4 and 5 force 16:9 and 4:3.
     */
    private int rmode = 0;

    private int videoWidth;
    private int videoHeight;

    public MeasureHelper(View view) {
        new WeakReference<>(view);
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.mSarNum = videoSarNum;
        this.mSarDen = videoSarDen;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int i = this.degree;
        // For a quarter-turn rotation the specs are swapped, so sizes are worked out in the
        // video's own orientation.
        if (i == 90 || i == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        int defaultWidth = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        int defaultHeight = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        // in mode 3 the (possibly swapped) measure specs are stored unchanged
        int width = widthMeasureSpec;
        if (this.rmode != 3) {
            // With no video size yet, View.getDefaultSize gives the spec size for an EXACTLY or
            // AT_MOST spec and 0 for an UNSPECIFIED spec.
            if (this.videoWidth <= 0 || this.videoHeight <= 0) {
                width = defaultWidth;
                heightMeasureSpec = defaultHeight;
            } else {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                heightMeasureSpec = heightSpecSize;
                float specAspectRatio = ((float) widthSpecSize) / ((float) heightSpecSize);
                float displayAspectRatio;
                switch (this.rmode) {
                    case 4:
                        int i2 = this.degree;
                        displayAspectRatio = (i2 == 90 || i2 == 270) ? 0.5625f : 1.7777778f;
                        break;
                    case 5:
                        int i3 = this.degree;
                        displayAspectRatio = (i3 == 90 || i3 == 270) ? 0.75f : 1.3333334f;
                        break;
                    default:
                        displayAspectRatio = ((float) this.videoWidth) / ((float) this.videoHeight);
                        // A positive sample aspect ratio scales the frame ratio. For example,
                        // 720x576 with 16:11 gives 1.25 * 16 / 11, about 1.82.
                        if (this.mSarNum > 0 && this.mSarDen > 0) {
                            displayAspectRatio = (displayAspectRatio * ((float) this.mSarNum)) / ((float) this.mSarDen);
                            break;
                        }
                }
                // Example: a 1080x1920 spec and a 1920x1080 video give a spec ratio of 0.5625 and
                // a display ratio of 1.78, so shouldBeWider is true. Mode 0 then yields 1080x607
                // and mode 1 yields 3413x1920.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                int i4;
                switch (rmode) {
                    case 1:
                        if (shouldBeWider) {
                            width = (int) (heightSpecSize * displayAspectRatio);
                            heightMeasureSpec = heightSpecSize;
                            break;
                        } else {
                            i4 = (int) (widthSpecSize / displayAspectRatio);
                            width = widthSpecSize;
                            heightMeasureSpec = i4;
                            break;
                        }
                    case 0:
                    case 4:
                    case 5:
                        if (!shouldBeWider) {
                            width = (int) (heightSpecSize * displayAspectRatio);
                            heightMeasureSpec = heightSpecSize;
                            break;
                        } else {
                            i4 = (int) (widthSpecSize / displayAspectRatio);
                            width = widthSpecSize;
                            heightMeasureSpec = i4;
                            break;
                        }
                    default:
                        // Here the limiting side is capped at the video's own size, so a 640x360
                        // video in a 1080x1920 spec stays 640x360.
                        if (!shouldBeWider) {
                            width = Math.min(this.videoHeight, heightSpecSize);
                            i = (int) (((float) width) * displayAspectRatio);
                            heightMeasureSpec = width;
                            width = i;
                            break;
                        } else {
                            width = Math.min(this.videoWidth, widthSpecSize);
                            i = (int) (((float) width) / displayAspectRatio);
                            heightMeasureSpec = i;
                            break;
                        }
                }
            }
        }
        // Both results keep the swapped orientation when the rotation is 90 or 270.
        this.mMeasuredWidth = width;
        this.mMeasuredHeight = heightMeasureSpec;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getMeasuredWidth() {
        return this.mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return this.mMeasuredHeight;
    }

    public void setAspectRatio(int aspectRatio) {
        this.rmode = aspectRatio;
    }

    public void setVideoRotation(int degree) {
        this.degree = degree;
    }

}
