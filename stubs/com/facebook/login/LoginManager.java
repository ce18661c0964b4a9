package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Stand-in for Facebook Login (sign-in services are not rebuilt). logIn asks the device's Facebook app
 * for an account by an activity for result; the account that comes back (extra "account") gets a
 * token of its own; no account means the person cancelled.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    private AccessToken current;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("permissions", permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * A CallbackManager not made by its Factory fails here with ClassCastException, where the
     * Facebook SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String account = data == null ? null : data.getStringExtra("account");
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (account == null || account.isEmpty()) {
                callback.onError(new FacebookException("no account"));
            } else {
                current = new AccessToken("fb-token-" + account, account);
                callback.onSuccess(new LoginResult(current));
            }
        });
    }

    public void logOut() {
        current = null;
    }
}
