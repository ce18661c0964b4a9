// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// the entry point that hands out the sending API and the media factory.
package com.dorberel.kit.sdk;

import android.content.Context;

import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi;
import com.dorberel.kit.sdk.creative.media.SnapMediaFactory;

public final class SnapCreative {
    private SnapCreative() {
    }

    public static SnapCreativeKitApi getApi(Context context) {
        return new SnapCreativeKitApi(context);
    }

    public static SnapMediaFactory getMediaFactory(Context context) {
        return new SnapMediaFactory();
    }
}
