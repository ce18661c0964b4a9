package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BGAQRCode's camera scan view (not served; the camera is a device this machine does
 * not have): startCamera reports an open-camera error to the delegate when the device has no
 * camera; with one, the view waits for frames, which never come here.
 */
public abstract class QRCodeView extends FrameLayout {
    protected Delegate delegate;
    private boolean cameraOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (cameraOpen) return;
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        cameraOpen = true;
    }

    /** Frames would be decoded from here on; without a camera none arrive. */
    public void startSpotAndShowRect() {
    }

    public void stopCamera() {
        cameraOpen = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
