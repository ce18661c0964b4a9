/*
 * Walks the forgot-password flow against the server: the forgot page sends a code, the verify page
 * takes the code the server stored, and the set-password page sends the new one. Each step reads
 * the next activity intent from the previous page and builds that activity from it, and waitFor
 * polls while running main-looper work. The second test wraps the server's GraphQL route so that
 * the first code check and the first password reset fail, then checks that both can be sent again.
 */
package club.daltelio.ui.login;

import static club.daltelio.ui.login.LoginByPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.stubserver.Store;
import club.daltelio.stubserver.StubServer;
import club.daltelio.ui.login.confirmaccount.ForgotPasswordActivity;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.verify.Method;
import club.daltelio.ui.login.verify.VerifyActivity;
import club.daltelio.ui.login.views.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forgot password: confirm the number, type the code the server sent, set a new password; the
 * server then takes the new password and no longer the old one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForgotPasswordTest {

    private static final String PHONE = "9811122233";

    private static Intent next(android.app.Activity from) {
        // A one-element array lets the lambda store the intent it polled for.
        Intent[] n = new Intent[1];
        waitFor(() -> (n[0] = shadowOf(from).getNextStartedActivity()) != null);
        return n[0];
    }

    private static void typeCode(VerifyActivity verify, String code) {
        ViewGroup boxes = verify.findViewById(R.id.code_input);
        // Puts one character in each box, so the code needs at least as many characters as there
        // are boxes or substring throws.
        for (int i = 0; i < boxes.getChildCount(); i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    private static VerifyActivity openVerify(ForgotPasswordActivity forgot) {
        forgot.findViewById(R.id.tv_send_code).performClick();
        // The verify page is started by the forgot page, not opened by the test.
        Intent toVerify = next(forgot);
        assertEquals(VerifyActivity.class.getName(), toVerify.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
    }

    private static ForgotPasswordActivity openForgot(String phone) {
        // Phone method with calling code 91, so the server keys the account and its code as "91"
        // plus the number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra("KEY_METHOD", Method.PHONE).putExtra("KEY_PHONE_CODE", "91").putExtra("KEY_PHONE_NUM", phone);
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    /** Opens the page the verified code leads to, types the new password and taps Continue. */
    private static SetPasswordActivity setPassword(Intent toPassword, String newPassword) {
        assertEquals(SetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
        ((InputView) password.findViewById(R.id.input_view)).setText(newPassword);
        // Enabled by hand so the click is not dropped if the field's own checks leave the button
        // off.
        password.findViewById(R.id.btn_continue).setEnabled(true);
        password.findViewById(R.id.btn_continue).performClick();
        return password;
    }

    @Test
    public void theCodeFromTheServerLetsTheUserSetANewPassword() {
        Store store = TestFFApplication.server.store;
        Store.User u = store.userByAccount("91" + PHONE);
        // Reused if an earlier run in the same store already added this number.
        if (u == null) u = store.addUser(null, "91", PHONE, "OldPass123", "Kiran");
        ForgotPasswordActivity forgot = openForgot(PHONE);
        VerifyActivity verify = openVerify(forgot);
        // The server records the sent code under the full account key once the send request
        // arrives.
        waitFor(() -> store.codes.containsKey("91" + PHONE));

        typeCode(verify, store.codes.get("91" + PHONE));
        // The intent comes from the forgot page, which starts the set-password page after the code
        // is verified.
        setPassword(next(forgot), "NewPass456");

        // Copied to an effectively final local so the lambda below can read it.
        Store.User user = u;
        // Passes only when the server has replaced the stored password.
        waitFor(() -> "NewPass456".equals(user.password));
    }

    @Test
    public void aCodeCheckOrPasswordResetThatFailsOnceCanBeSentAgain() {
        Store store = TestFFApplication.server.store;
        String phone = "9811122234"; // another number, so its code is sent anew
        Store.User u = store.userByAccount("91" + phone);
        if (u == null) u = store.addUser(null, "91", phone, "OldPass123", "Kiran");
        StubServer.Route graphQl = TestFFApplication.server.routeAt("node-api/v1/app");
        AtomicBoolean failed = new AtomicBoolean();
        AtomicBoolean resetFailed = new AtomicBoolean();
        // Each flag lets exactly one request through to the error: the first body containing
        // "reset(" and the first containing "resetPassword("; later ones reach the normal handler.
        TestFFApplication.server.route("node-api/v1/app", c -> {
            if (c.body.contains("reset(") && !failed.getAndSet(true)) throw new StubServer.ApiError(500, 500, "busy");
            if (c.body.contains("resetPassword(") && !resetFailed.getAndSet(true)) throw new StubServer.ApiError(500, 500, "busy");
            return graphQl.handle(c);
        });
        try {
            ForgotPasswordActivity forgot = openForgot(phone);
            VerifyActivity verify = openVerify(forgot);
            waitFor(() -> store.codes.containsKey("91" + phone));
            typeCode(verify, store.codes.get("91" + phone));
            // The code check has failed once and the status bar is hidden again, so the page is no
            // longer busy and accepts the code again.
            waitFor(() -> failed.get() && verify.findViewById(R.id.status_bar).getVisibility() == View.GONE);

            // The same stored code is typed again; the server did not consume it on the failed
            // check.
            typeCode(verify, store.codes.get("91" + phone));
            SetPasswordActivity password = setPassword(next(forgot), "NewPass789");
            // The first reset has failed; the Continue tap after it must send the reset again.
            waitFor(resetFailed::get);
            password.findViewById(R.id.btn_continue).setEnabled(true);
            password.findViewById(R.id.btn_continue).performClick();
            Store.User user = u;
            waitFor(() -> "NewPass789".equals(user.password));
        } finally {
            // Restored even on failure so later tests reach the normal GraphQL route.
            TestFFApplication.server.route("node-api/v1/app", graphQl);
        }
    }

}
