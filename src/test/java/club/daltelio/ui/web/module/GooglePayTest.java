/*
 * Checks what a web page gets back from the native payment modules when it asks whether Google Pay
 * is ready, whether a payment is supported, or asks for a payment. Each module is driven with a
 * proxy page and a callback that appends every answer to one shared list, and the tests read that
 * list by call order. The main looper is paused, so answers that the modules post only arrive
 * after an explicit idle. GooglePayLauncher readiness and sheet results are static state, so every
 * test that sets them relies on the @After hook to clear them again.
 */
package club.daltelio.ui.web.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import club.daltelio.baselibrary.view.IBaseView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.googlepaylauncher.GooglePayLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The web page's payment calls: the Google Pay readiness check (isGooglePayReady) and Google Pay
 * through the "stripe" channel (isSupportPayment, requestPayment). This machine has no Google Pay:
 * the answers are "not ready" / not paid unless a test installs or sets it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GooglePayTest {

    /**
     * Every answer handed to a page callback lands here in arrival order, so index 0 is the first
     * call's answer. readinessCode clears it, and the other tests start from the empty list of a
     * fresh instance.
     */
    private final List<String> answers = new ArrayList<>();

    private static IBaseView page(Context context) {
        return (IBaseView) Proxy.newProxyInstance(GooglePayTest.class.getClassLoader(), new Class<?>[]{IBaseView.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? context
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
    }

    /**
     * GooglePayLauncher's readiness and sheet result are set through static calls and outlive a
     * test, so both are put back to not ready and no result after each one.
     */
    @After
    public void reset() {
        GooglePayLauncher.setDeviceReady(false);
        GooglePayLauncher.setSheetResult(null);
    }

    /**
     * Runs the readiness module against a page whose context is the application, then reads the
     * "code" field from the first JSON answer.
     */
    private int readinessCode() {
        answers.clear();
        new GooglePayReadyModule().execute(page(RuntimeEnvironment.getApplication()), null, answers::add);
        // Under the paused looper the module's answer is only delivered once queued main-thread
        // work runs; without this idle, answers.get(0) would find an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        return JsonParser.parseString(answers.get(0)).getAsJsonObject().get("code").getAsInt();
    }

    @Test
    public void googlePayIsNotReadyWithoutTheGooglePayApp() {
        assertEquals(BaseModule.CODE_1, readinessCode());
    }

    @Test
    public void googlePayIsReadyWithTheGooglePayApp() {
        PackageInfo gpay = new PackageInfo();
        gpay.packageName = "com.google.android.apps.nbu.paisa.user";
        // Registering a package under this name in the shadow package manager is the only
        // difference from the previous test, and it turns the readiness code from CODE_1 into
        // CODE_0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gpay);
        assertEquals(BaseModule.CODE_0, readinessCode());
    }

    private PayModule payModule() {
        // PayModule is built on an activity that setup() has brought to the resumed state; the
        // idle lets anything it posts during construction run before a test calls into it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PayModule module = new PayModule(page(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return module;
    }

    /**
     * The request every Google Pay test sends: channel "stripe" with method 4, plus the token and
     * key fields it carries.
     */
    private static final String STRIPE_GPAY = "{\"channel\":\"stripe\",\"method\":4,\"clientToken\":\"pi_1_secret\",\"channelKey\":\"pk_test\"}";

    @Test
    public void withoutGooglePayThePageIsToldPaymentIsNotSupportedAndAPaymentFails() {
        PayModule module = payModule();
        // Both calls are queued before the single idle, and the assertions rely on the answers
        // arriving in call order: isSupportPayment at index 0, requestPayment at index 1.
        module.handleJsCall("isSupportPayment", page(null), STRIPE_GPAY, answers::add);
        module.handleJsCall("requestPayment", page(null), STRIPE_GPAY, answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        // isSupportPayment answers with the bare text "true" or "false", not with a JSON object.
        assertEquals("false", answers.get(0));
        JsonObject paid = JsonParser.parseString(answers.get(1)).getAsJsonObject();
        assertEquals(false, paid.get("result").getAsBoolean());
    }

    @Test
    public void aPaymentTheUserCancelsEndsUnpaid() {
        // With the device marked ready but no sheet result set, support is reported but the
        // payment still ends with result false.
        GooglePayLauncher.setDeviceReady(true);
        PayModule module = payModule();
        module.handleJsCall("isSupportPayment", page(null), STRIPE_GPAY, answers::add);
        module.handleJsCall("requestPayment", page(null), STRIPE_GPAY, answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", answers.get(0));
        JsonObject paid = JsonParser.parseString(answers.get(1)).getAsJsonObject();
        assertEquals(false, paid.get("result").getAsBoolean());
    }

    @Test
    public void aCompletedPaymentIsReportedPaid() {
        GooglePayLauncher.setDeviceReady(true);
        GooglePayLauncher.setSheetResult(GooglePayLauncher.Result.Completed.INSTANCE);
        PayModule module = payModule();
        module.handleJsCall("requestPayment", page(null), STRIPE_GPAY, answers::add);
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject paid = JsonParser.parseString(answers.get(0)).getAsJsonObject();
        assertEquals(true, paid.get("result").getAsBoolean());
    }

    @Test
    public void anUnsupportedChannelIsRefused() {
        PayModule module = payModule();
        // No idle is needed here: a channel other than stripe is refused at once, so
        // answers.get(0) already holds the error object.
        module.handleJsCall("requestPayment", page(null), "{\"channel\":\"paypal\",\"method\":1}", answers::add);
        JsonObject r = JsonParser.parseString(answers.get(0)).getAsJsonObject();
        assertEquals(PayJsResult.ERROR_CODE_NOT_SUPPORT, r.getAsJsonObject("error").get("code").getAsInt());
    }
}
