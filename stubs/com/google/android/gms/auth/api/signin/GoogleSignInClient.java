package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for Google Sign-In (play-services-auth, not served): gives the intent that starts a sign-in. */
public class GoogleSignInClient {
    GoogleSignInClient(GoogleSignInOptions options) {
    }

    /**
     * Asks the device's Google account picker (action {@link GoogleSignIn#ACTION_SIGN_IN}) for an
     * account; it answers with the account in the extra "account".
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
