/*
 * Holds helpers shared by the media, messaging, settings and player tests. `open` starts a page
 * from an app link through the router, or from an intent built from the link. `waitUntil` turns
 * the main looper and sleeps until a condition holds. `signIn` and `callAs` open sessions on the
 * test server's store, one as the app's cookies and one for a separate HTTP client. `texts`,
 * `clickText` and `nextStarted` read the view tree and the started-activity queue.
 */
package club.daltelio.media;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.router.RouterManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the tests of messages, settings, album, video and the player share. */
public final class MediaTestSupport {
    /**
     * Only static helpers; no instances.
     */
    private MediaTestSupport() {
    }

    /**
     * Starts the page of an app link: the intent the app's router builds for it, or, while the router's
     * page table is not in the build, an intent for the page with the link's query values and its page name as extras
     * (whole numbers as Integer, the rest as String, as the routes of these pages declare them).
     */
    public static <T extends Activity> T open(Class<T> page, String link) {
        Uri uri = Uri.parse(link);
        // The router's intent is preferred; it is null only when the router has no match for the
        // link.
        Intent intent = RouterManager.buildIntent(RuntimeEnvironment.getApplication(), uri);
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("router_page_url", link)
                    .putExtra("router_page_name", uri.getPath().substring(1));
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                // At most nine digits, so the value always fits an int. `42` and `-7` become
                // Integers, while `1234567890` and `3.5` stay Strings.
                if (value.matches("-?\\d{1,9}")) intent.putExtra(name, Integer.valueOf(value));
                else intent.putExtra(name, value);
            }
        }
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Lets the main looper (and the app's background requests) run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds. Each round advances the looper clock by 25 ms, checks the condition,
        // then sleeps 25 ms of real time so background threads can progress. That is about 10 s of
        // real waiting before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // The condition is checked right after each idle, so work that was already posted is
            // seen without any sleep.
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Signs the app in as the given user the way the server's login does: its session cookies. */
    public static void signIn(long uid) {
        // The server's store hands out the session token, which the app then sends as the
        // `Authorization` cookie along with `r_uid`.
        String token = TestFFApplication.server.store.openSession(uid);
        CookieHelper.putCookie("Authorization", token);
        CookieHelper.putCookie("r_uid", String.valueOf(uid));
    }

    /** Another user's own call to the server (as from their phone), answering the JSON body. */
    public static JsonObject callAs(long uid, String path, String json) throws Exception {
        String token = TestFFApplication.server.store.openSession(uid);
        // This uses its own OkHttpClient, so the app's cookies, and the signed-in user, play no
        // part; the token goes in the header.
        Request request = new Request.Builder().url(TestFFApplication.server.getBaseUrl() + path)
                .header("Authorization", token)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must be a JSON object or parsing throws; try-with-resources closes the
            // response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The texts of the visible TextViews under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not shown, which includes one under a hidden ancestor, is skipped
        // together with all its children.
        if (!view.isShown()) return;
        // Buttons and other TextView subclasses count too; the texts come in depth-first order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the list row (or view) that shows the given text. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // Exact text match, depth-first, first match wins; visibility is not checked here, unlike
        // `collect`.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next activity the app started (from the given one or the application). */
    public static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Falls back to the application's queue for starts made with the application context.
        // Either call consumes the intent it returns.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
