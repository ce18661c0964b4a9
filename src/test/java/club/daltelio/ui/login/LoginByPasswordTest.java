/*
 * Checks phone-and-password login against the server: seeding the account, stepping from the login
 * page to the password page, and asserting on cookies, the server's sessions and the remembered
 * user info. It also provides waitFor, seed and continueWith, which other login tests use. Helpers
 * that show pages read the visible fragment or the next started activity, and tests that change
 * the GraphQL route or the countries config restore it in finally.
 */
package club.daltelio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.stubserver.Store;
import club.daltelio.stubserver.StubServer;
import club.daltelio.ui.login.inputpassword.InputPasswordActivity;
import club.daltelio.ui.login.login.LoginFragment;
import club.daltelio.ui.login.views.InputView;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Logging in by phone and password: the login page checks the account on the stub server, the
 * password page sends the login, and the session cookies the server set are kept.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginByPasswordTest {

    static final String PHONE = "9876543210";
    private Store.User user;

    /**
     * Polls about 10 seconds (200 rounds of a main-looper idle and a 50 ms park), keeps the last
     * result, and idles once more so work posted by the final state runs before the caller
     * asserts.
     */
    static void waitFor(BooleanSupplier done) {
        boolean ok = false;
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", ok);
    }

    /** A user with this number under each calling code the country config knows. */
    static void seed(String phone, String password) {
        Store store = TestFFApplication.server.store;
        // The page may pick any of these calling codes, so the number exists under each; an
        // account already present is left as it is.
        for (String code : new String[]{"44", "1", "91"}) {
            if (store.userByAccount(code + phone) == null) store.addUser(null, code, phone, password, "Asha");
        }
        // Clears the remembered user so the login screen starts without one.
        PreferenceStorageUtils.getInstance().setUserInfo("");
    }

    @Before
    public void seed() {
        seed(PHONE, "Secret123");
    }

    /** Opens the login screen, goes to its phone/email page and continues with the account. */
    static Intent continueWith(LoginActivity login, String account) {
        login.showPage(PageType.LOGIN, null);
        // Switching pages runs through fragment transactions, hence the wait.
        waitFor(() -> currentFragment(login) instanceof LoginFragment);
        Fragment page = currentFragment(login);
        ((InputView) page.getView().findViewById(R.id.input_view)).setText(account);
        page.getView().findViewById(R.id.btn_continue).performClick();
        Intent[] next = new Intent[1];
        // Returns the intent the login screen starts after the account check, whichever page that
        // is.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    static Fragment currentFragment(LoginActivity login) {
        Fragment shown = null;
        // Keeps the last visible fragment in the manager's list, or null if none is visible.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown = f;
        return shown;
    }

    private InputPasswordActivity passwordPage(LoginActivity login) {
        Intent next = continueWith(login, PHONE);
        assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The calling code comes from the intent because it depends on the country the page chose,
        // and the seeded user differs for each code.
        user = TestFFApplication.server.store.userByAccount(next.getStringExtra("KEY_PHONE_CODE") + PHONE);
        return Robolectric.buildActivity(InputPasswordActivity.class, next).setup().get();
    }

    static void submit(InputPasswordActivity page, String password) {
        ((InputView) page.findViewById(R.id.input_view)).setText(password);
        Button go = page.findViewById(R.id.btn_continue);
        // Enabled by hand so the click always reaches the page's own handling, including for an
        // empty password.
        go.setEnabled(true);
        go.performClick();
    }

    @Test
    public void phoneAndPasswordLogInAndKeepTheSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        InputPasswordActivity page = passwordPage(login);

        submit(page, "Secret123");
        waitFor(login::isFinishing);

        // RESULT_OK plus the r_uid cookie holding the user's uid show the login completed.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(String.valueOf(user.uid), CookieHelper.getCookie2("r_uid"));
        String auth = CookieHelper.getCookie2("Authorization");
        assertNotNull(auth);
        // The Authorization cookie must be a session token the server mapped to this same user.
        assertEquals(Long.valueOf(user.uid), TestFFApplication.server.store.sessions.get(auth));
        assertTrue(PreferenceStorageUtils.getInstance().getUserInfo().contains(PHONE));
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageOnThePasswordPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        InputPasswordActivity page = passwordPage(login);

        submit(page, "Wrong999");
        InputView field = page.findViewById(R.id.input_view);
        waitFor(() -> field.getError() != null && !field.getError().isEmpty());

        // The login screen stays open after a failed login.
        assertTrue(!login.isFinishing());
        // the user can try again at once, and the page is not left busy
        assertTrue("Continue is enabled again", page.findViewById(R.id.btn_continue).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aSessionTokenWithPaddingGoesWholeInTheNextRequest() {
        Store store = TestFFApplication.server.store;
        // The token ends in "=" padding; the test checks it reaches the server unchanged.
        String token = "dGtfYXNoYQ==";
        store.sessions.put(token, store.userByAccount("44" + PHONE).uid);
        CookieHelper.putCookie("Authorization", token);
        // the login endpoint as the server has it, noting the Authorization header of each call
        StubServer.Route graphQl = TestFFApplication.server.routeAt("node-api/v1/app");
        List<String> sent = new CopyOnWriteArrayList<>();
        TestFFApplication.server.route("node-api/v1/app", c -> {
            // String.valueOf records a missing header as "null", so a dropped header fails the
            // assert rather than throwing.
            sent.add(String.valueOf(c.header("Authorization")));
            return graphQl.handle(c);
        });
        try {
            continueWith(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE);
        } finally {
            TestFFApplication.server.route("node-api/v1/app", graphQl);
        }
        // The first GraphQL call after continuing must carry the whole token, padding included.
        assertEquals(token, sent.get(0));
    }

    /** The login page of a new login screen while the server's countries allow only one kind of account. */
    private static InputView accountFieldWithout(String kind) {
        // Cleared so the new login screen fetches the edited config instead of a cached list.
        LoginPresenterKt.setCountryCache(null);
        // Turns the given login kind off in every country of the server's config.
        for (JsonElement c : TestFFApplication.server.store.config.getAsJsonArray("allCountriesInfo")) c.getAsJsonObject().addProperty(kind, false);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.showPage(PageType.LOGIN, null);
            waitFor(() -> currentFragment(login) instanceof LoginFragment);
            return currentFragment(login).getView().findViewById(R.id.input_view);
        } finally {
            // Turned back on and the cache cleared again so later tests see all countries allowing
            // both kinds; the returned view was built before this runs.
            for (JsonElement c : TestFFApplication.server.store.config.getAsJsonArray("allCountriesInfo")) c.getAsJsonObject().addProperty(kind, true);
            LoginPresenterKt.setCountryCache(null);
        }
    }

    @Test
    public void theAccountFieldAsksForTheOnlyKindOfAccountTheCountryAllows() {
        InputView email = accountFieldWithout("phoneLogin");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.registered_email), email.getHintText().toString());
        email.setText(PHONE);
        // With phone login off, a number typed into the field gets no calling-code prefix.
        assertNull("no calling code for a number", email.getLeftLayout());

        InputView phone = accountFieldWithout("emailLogin");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.registered_mobile), phone.getHintText().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.getInputType());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        InputPasswordActivity page = passwordPage(login);
        // Paths served so far; an equal count afterwards means the empty password sent nothing.
        int served = TestFFApplication.server.servedPaths().size();

        submit(page, "");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_valid_password),
                ((InputView) page.findViewById(R.id.input_view)).getError());
        assertEquals(served, TestFFApplication.server.servedPaths().size());
    }

    @Test
    public void anUnknownAccountOpensTheNotRegisteredDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showPage(PageType.LOGIN, null);
        waitFor(() -> currentFragment(login) instanceof LoginFragment);
        Fragment page = currentFragment(login);
        ((InputView) page.getView().findViewById(R.id.input_view)).setText("9000000001");
        page.getView().findViewById(R.id.btn_continue).performClick();

        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_not_registered),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
