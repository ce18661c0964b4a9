package club.daltelio.ui.login;

import static club.daltelio.ui.login.LoginByPasswordTest.currentFragment;
import static club.daltelio.ui.login.LoginByPasswordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.login.setpassword.SetPasswordActivity;
import club.daltelio.ui.login.signup.SignUpFragment;
import club.daltelio.ui.login.verify.Action;
import club.daltelio.ui.login.verify.Method;
import club.daltelio.ui.login.verify.VerifyActivity;
import club.daltelio.ui.login.verify.VerifyActivityKtKt;
import club.daltelio.ui.login.views.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Logging out (the sign-up and code-login journeys are not covered yet: see loginpay's report).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignUpAndCodeLoginTest {

    private static Store store() {
        return TestFFApplication.server.store;
    }

    @Test
    public void loggingOutEndsTheServerSession() {
        String phone = "9000011111";
        Store.User u = store().userByAccount("91" + phone);
        if (u == null) u = store().addUser(null, "91", phone, "Secret123", "Meera");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String auth = store().openSession(u.uid);
        CookieHelper.putCookie("Authorization", auth);

        BaseResponse<?>[] r = new BaseResponse<?>[1];
        BaseRetrofit.INSTANCE.getGQInstance().create(LoginApi.class)
                .logout(QueriesKt.getLogoutMutation()).subscribe(res -> r[0] = res);
        waitFor(() -> r[0] != null);

        assertTrue(r[0].isSuccess());
        assertNull(store().sessions.get(auth));
        login.finish();
    }
}
