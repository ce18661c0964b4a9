// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// sends content to the Snapchat app (package com.dorberel.android) as a share intent, or fails
// when that app is not installed.
package com.dorberel.kit.sdk.creative.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorberel.kit.sdk.creative.models.SnapContent;

import java.io.File;

public final class SnapCreativeKitApi {
    static final String SNAPCHAT_PACKAGE = "com.dorberel.android";
    private final Context context;

    public SnapCreativeKitApi(Context context) {
        this.context = context;
    }

    public void send(SnapContent content, SnapCreativeKitCompletionCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(SNAPCHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (callback != null) callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(SNAPCHAT_PACKAGE);
        intent.setType(content.new_());
        intent.putExtra("deeplinkPath", content.for_());
        intent.putExtra("captionText", content.getCaptionText());
        intent.putExtra("attachmentUrl", content.getAttachmentUrl());
        File media = content.try_();
        if (media != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (callback != null) callback.onSendSuccess();
    }
}
