/*
 * Drives the login screens under Robolectric against the test application's server, then checks
 * that server's Store and the app's cookies. The sign-up test walks the sign-up page to the
 * set-password screen: it catches the intent the login activity starts and builds that activity
 * from it. The logout test logs in through LoginByPasswordTest's seed, continueWith and submit
 * helpers, then calls the logout mutation directly through the GraphQL Retrofit instance. Both
 * tests wait on the paused main looper with waitFor and currentFragment from LoginByPasswordTest.
 */
package club.daltelio.ui.login;

import static club.daltelio.ui.login.LoginByPasswordTest.currentFragment;
import static club.daltelio.ui.login.LoginByPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.login.inputpassword.InputPasswordActivity;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.signup.SignUpFragment;
import club.daltelio.ui.login.views.InputView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Signing up by phone on the app's screens, and logging out with the session cookies of a login. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignUpAndCodeLoginTest {

    /**
     * Reads the Store of the server held statically by TestFFApplication, where the tests look up
     * users and sessions.
     */
    private static Store store() {
        return TestFFApplication.server.store;
    }

    @Test
    public void aNewUserSignsUpByPhoneOnTheAppsScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showPage(PageType.SIGN_UP, null);
        // The sign-up page is shown as a fragment, so the test waits until the activity's current
        // fragment is a SignUpFragment before reading its view.
        waitFor(() -> currentFragment(login) instanceof SignUpFragment);
        android.view.View page = currentFragment(login).getView();
        // The default country (gb) registers by email (registerDefault 2): the user switches to phone.
        page.findViewById(R.id.tv_toggle).performClick();
        String phone = "9123456780";
        ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        ((InputView) page.findViewById(R.id.input_view)).setText(phone);
        page.findViewById(R.id.btn_continue).performClick();
        // A one-slot array lets the lambda keep what it sees. getNextStartedActivity removes the
        // intent from Robolectric's queue, so the intent must be kept from the call that returns
        // it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(SetPasswordActivity.class.getName(), next[0].getComponent().getClassName());

        // Builds the set-password screen from the very intent the login screen started, so it gets
        // whatever extras the sign-up page put in it.
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, next[0]).setup().get();
        ((InputView) password.findViewById(R.id.input_view)).setText("Secret123");
        password.findViewById(R.id.btn_continue).performClick();
        // The login activity finishing is the sign that the whole flow, password included,
        // completed.
        waitFor(login::isFinishing);

        // The Store keeps the account as "44" followed by the typed number, e.g. "449123456780"
        // for this phone.
        Store.User u = store().userByAccount("44" + phone);
        assertNotNull(u);
        assertEquals("Secret123", u.password);
        // An r_uid cookie equal to the new user's uid shows the app kept the login the server
        // returned.
        assertEquals(String.valueOf(u.uid), CookieHelper.getCookie2("r_uid"));
    }

    @Test
    public void loggingOutSendsTheLoginsSessionCookiesAndEndsTheSession() {
        String phone = "9000011111";
        LoginByPasswordTest.seed(phone, "Secret123");
        // A snapshot of the sessions that exist before login: the difference after login isolates
        // the session this login created, even if earlier tests left others behind.
        Set<String> before = new HashSet<>(store().sessions.keySet());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = LoginByPasswordTest.continueWith(login, phone);
        LoginByPasswordTest.submit(Robolectric.buildActivity(InputPasswordActivity.class, next).setup().get(), "Secret123");
        waitFor(login::isFinishing);
        Set<String> issued = new HashSet<>(store().sessions.keySet());
        issued.removeAll(before);
        String session = CookieHelper.getCookie2("Authorization");
        assertTrue("the app keeps the session the login opened", issued.contains(session));

        // Holder for the response, written by the subscriber callback and polled by waitFor.
        BaseResponse<?>[] r = new BaseResponse<?>[1];
        BaseRetrofit.INSTANCE.getGQInstance().create(LoginApi.class)
                .logout(QueriesKt.getLogoutMutation()).subscribe(res -> r[0] = res);
        waitFor(() -> r[0] != null);

        assertTrue(r[0].isSuccess());
        // the server ends the session that the request's Authorization cookie names
        assertFalse(store().sessions.containsKey(session));
    }
}
