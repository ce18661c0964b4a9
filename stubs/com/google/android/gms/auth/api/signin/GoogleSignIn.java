package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth, not served; sign-in services are not rebuilt).
 * The sign-in intent is answered by the device's account picker with the chosen account in the
 * extra "account"; that account gets a server auth code of its own ("google-code-ACCOUNT"). No
 * account means the person cancelled.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra("account");
        if (account == null || account.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        // A code is given even when the options never asked for one; Google Sign-In gives null
        // then.
        return Tasks.forResult(new GoogleSignInAccount("google-code-" + account));
    }
}
