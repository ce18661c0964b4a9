package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for Facebook's share dialog (the Facebook app and servers are not here): the content goes to
 * the Facebook app as a send intent for result, and the result comes back through the CallbackManager.
 */
public class ShareDialog {
    static final String FACEBOOK_APP = "com.facebook.katana";
    static final int REQUEST_CODE = 64207;

    private final Activity activity;
    private final String appPackage;
    private final int requestCode;

    public ShareDialog(Activity activity) {
        this(activity, FACEBOOK_APP, REQUEST_CODE);
    }

    ShareDialog(Activity activity, String appPackage, int requestCode) {
        this.activity = activity;
        this.appPackage = appPackage;
        this.requestCode = requestCode;
    }

    /** True when the Facebook app on the device takes a share. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Ignores contentType and only looks for the Facebook app; the SDK's check depends on the
        // content type and may allow a web dialog.
        return canShow(FACEBOOK_APP);
    }

    static boolean canShow(String appPackage) {
        PackageManager pm = FacebookSdk.getApplicationContext().getPackageManager();
        return !pm.queryIntentActivities(sendIntent(appPackage), 0).isEmpty();
    }

    private static Intent sendIntent(String appPackage) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(appPackage);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode, (resultCode, data) -> {
            // Anything but RESULT_OK reaches onCancel; unlike the SDK, onError is never called.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = sendIntent(appPackage);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(link.getContentUrl()));
            if (link.getQuote() != null) intent.putExtra(Intent.EXTRA_SUBJECT, link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            // Only the photo count is sent, not the bitmaps.
            intent.setType("image/*").putExtra("photoCount", ((SharePhotoContent) content).getPhotos().size());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
