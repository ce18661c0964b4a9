package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In (play-services-auth, not served): the signed-in account. */
public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    /** The one-time code the app's server takes for this account. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
