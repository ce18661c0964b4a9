package com.amazonaws.mobile.auth.core.signin.ui;

import android.content.res.Resources;

/** Stand-in for the AWS auth-core UI helper (not on the class path here): dp to pixels. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
