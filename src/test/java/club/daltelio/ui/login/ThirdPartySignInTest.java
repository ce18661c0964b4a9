/*
 * Checks Facebook and Google sign-in from the login screen, including a Google request made
 * through the React Native account module. Each test taps a button, answers the activity started
 * for result with an account or a cancel, then checks the session the server holds for the
 * Authorization cookie. Facebook sign-in hands back "fb-token-" plus the account and Google
 * sign-in "google-code-" plus the account, which is how the asserts identify the linked account.
 */
package club.daltelio.ui.login;

import static club.daltelio.ui.login.LoginByPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.rn.RNActivity;
import club.daltelio.rn.modules.AccountModule;
import club.daltelio.stubserver.Store;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook and Google sign-in from the login screen's first page: the sign-in stand-in hands back
 * a token for the chosen account, the app logs in with it and keeps the server's session.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThirdPartySignInTest {

    /**
     * Resolves the Authorization cookie through the server's sessions to its user; returns null
     * when no session has that token.
     */
    private static Store.User signedIn() {
        String auth = CookieHelper.getCookie2("Authorization");
        Long uid = TestFFApplication.server.store.sessions.get(auth);
        return uid == null ? null : TestFFApplication.server.store.users.get(uid);
    }

    @org.junit.Before
    public void noRecentUser() {
        club.daltelio.baselibrary.utils.PreferenceStorageUtils.getInstance().setUserInfo("");
    }

    /**
     * The button is clicked right after setup, before any main-looper work.
     */
    private static LoginActivity tap(int id) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(id).performClick();
        return login;
    }

    private static void answer(Activity login, String account) {
        // The request the tapped button started; with no request asked is null and this throws.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // A null account is answered as a cancel with no data, any other as RESULT_OK carrying the
        // account.
        shadowOf(login).receiveResult(asked.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra("account", account));
    }

    @Test
    public void facebookSignInLogsInTheFacebookAccount() {
        LoginActivity login = tap(R.id.login_index_tv_facebook);
        answer(login, "asha.fb");
        waitFor(login::isFinishing);

        // The user's Facebook id is the token derived from "asha.fb", so the login was made with
        // that account.
        assertEquals("fb-token-asha.fb", signedIn().facebookUid);
        assertEquals(String.valueOf(signedIn().uid), CookieHelper.getCookie2("r_uid"));
    }

    private static void playServices() {
        // Installs a package under the Play services name with the shadow package manager before
        // the Google button is tapped.
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @Test
    public void googleSignInLogsInTheGoogleAccount() {
        playServices();
        LoginActivity login = tap(R.id.login_index_tv_google);
        answer(login, "asha@gmail.example");
        waitFor(login::isFinishing);

        assertEquals("google-code-asha@gmail.example", signedIn().googleUid);
    }

    /** A React Native page closed while its Google sign-in was out leaves the next page's request its own. */
    @Test
    public void googleSignInAskedAgainFromANewReactNativePageAnswersThatPage() {
        playServices();
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        AccountModule accounts = new AccountModule(react);
        WritableMap google = Arguments.createMap();
        google.putString("loginType", "google");
        google.putBoolean("isFromFastLogin", false);

        ActivityController<RNActivity> first = Robolectric.buildActivity(RNActivity.class).setup();
        react.onHostResume(first.get());
        // The first page's promise ignores its outcome; only the second page's answer is checked.
        accounts.login(google, new PromiseImpl(null, null));
        waitFor(() -> shadowOf(first.get()).peekNextStartedActivityForResult() != null);
        // The first page is destroyed while its request was never answered.
        first.pause().stop().destroy();

        RNActivity second = Robolectric.buildActivity(RNActivity.class).setup().get();
        react.onHostResume(second);
        List<Object> answers = new ArrayList<>();
        // Resolve and reject both record their first argument, so either outcome ends the wait and
        // the code assert tells them apart.
        accounts.login(google, new PromiseImpl(args -> answers.add(args[0]), args -> answers.add(args[0])));
        waitFor(() -> shadowOf(second).peekNextStartedActivityForResult() != null);
        answer(second, "asha@gmail.example");
        waitFor(() -> !answers.isEmpty());

        // Code 0 is what the test expects from a successful login, and the Google id shows which
        // account signed in.
        assertEquals(0, ((ReadableMap) answers.get(0)).getInt("code"));
        assertEquals("google-code-asha@gmail.example", signedIn().googleUid);
    }

    @Test
    public void cancellingFacebookKeepsTheLoginScreen() {
        LoginActivity login = tap(R.id.login_index_tv_facebook);
        // Counts GraphQL calls before the cancel; the same count afterwards means the cancel sent
        // no login.
        long before = TestFFApplication.server.servedPaths().stream().filter(p -> p.contains("node-api")).count();
        answer(login, null);
        // An always-true condition just idles the main looper once so the cancel result is
        // handled.
        waitFor(() -> true);

        assertFalse(login.isFinishing());
        assertEquals(before, TestFFApplication.server.servedPaths().stream().filter(p -> p.contains("node-api")).count());
    }
}
