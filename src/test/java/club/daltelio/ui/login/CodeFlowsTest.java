/*
 * Tests the verification-code page against the stub server's Store, which records each sent code
 * under the calling code plus the phone number. One test reaches VerifyActivity from the login
 * flow, checks the resend countdown, and types the server's code. It expects the login to finish
 * with the user's uid cookie. The other reaches VerifyActivity from ForgotPasswordActivity and
 * types a code that cannot match. It expects an error while the stored password stays the same.
 */
package club.daltelio.ui.login;

import static club.daltelio.ui.login.LoginByPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.login.verify.Action;
import club.daltelio.ui.login.verify.Method;
import club.daltelio.ui.login.verify.VerifyActivity;
import club.daltelio.ui.login.verify.VerifyActivityKtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The code page (countdown, the server's code, a wrong code). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CodeFlowsTest {

    /**
     * Every Store lookup goes through the server held by TestFFApplication; users are added only
     * when absent.
     */
    private static Store store() {
        return TestFFApplication.server.store;
    }

    /**
     * Sets one character per child box: "123456" puts "1" to "6" into six boxes. A code shorter
     * than the box count throws StringIndexOutOfBoundsException.
     */
    private static void typeCode(VerifyActivity verify, String code) {
        ViewGroup boxes = verify.findViewById(R.id.code_input);
        for (int i = 0; i < boxes.getChildCount(); i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    @Test
    public void aCodeLoginCountsDownAndLogsInWithTheServersCode() {
        String phone = "9988776655";
        // The number is seeded under every calling code, so whichever code the login page picks
        // has a user.
        LoginByPasswordTest.seed(phone, "Secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toPassword = LoginByPasswordTest.continueWith(login, phone);
        // The calling code the login page chose; code plus phone is the Store's key for codes and
        // users.
        String code = toPassword.getStringExtra("KEY_PHONE_CODE");
        Intent intent = VerifyActivityKtKt.createIntent(login, Action.LOGIN, Method.PHONE, false, code, phone, null, null);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        // Waits until the server has issued a code for this key.
        waitFor(() -> store().codes.containsKey(code + phone));

        TextView resend = verify.findViewById(R.id.tv_send_code);
        String label = RuntimeEnvironment.getApplication().getString(R.string.resend);
        // While counting down, the button shows the resend label, an opening bracket and a seconds
        // count ending in "s)", and it stays disabled.
        waitFor(() -> resend.getText().toString().contains(label + "("));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("s)"));

        typeCode(verify, store().codes.get(code + phone));
        // Accepting the code finishes the login activity, which started the chain.
        waitFor(login::isFinishing);
        // The r_uid cookie holds the uid of the account the code belongs to.
        assertEquals(String.valueOf(store().userByAccount(code + phone).uid), CookieHelper.getCookie2("r_uid"));
    }

    @Test
    public void aWrongCodeShowsTheCodeErrorAndKeepsThePassword() {
        String phone = "9811122299";
        Store.User u = store().userByAccount("91" + phone);
        // Adds the user only when the Store does not already have it.
        if (u == null) u = store().addUser(null, "91", phone, "OldPass123", "Kiran");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), club.daltelio.ui.login.confirmaccount.ForgotPasswordActivity.class)
                .putExtra("KEY_METHOD", Method.PHONE).putExtra("KEY_PHONE_CODE", "91").putExtra("KEY_PHONE_NUM", phone);
        club.daltelio.ui.login.confirmaccount.ForgotPasswordActivity forgot =
                Robolectric.buildActivity(club.daltelio.ui.login.confirmaccount.ForgotPasswordActivity.class, intent).setup().get();
        forgot.findViewById(R.id.tv_send_code).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(forgot).getNextStartedActivity()) != null);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next[0]).setup().get();
        waitFor(() -> store().codes.containsKey("91" + phone));

        // Types whichever of 000000 and 111111 differs from the issued code, so the code is always
        // wrong.
        typeCode(verify, "000000".equals(store().codes.get("91" + phone)) ? "111111" : "000000");
        TextView error = verify.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == android.view.View.VISIBLE && error.getText().length() > 0);
        // u is the Store's own record, so any password change on the server would show here.
        assertEquals("OldPass123", u.password);
    }
}
