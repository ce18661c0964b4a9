/*
 * Exercises the router as the application sets it up: tel, intent and udesk interceptors, cfprime
 * and legacy scheme pages, web fallback, the deep-link entry activity and the not-found callback.
 * `nextStarted` idles the main looper and pops the next activity started from the application. A
 * separate test drives a bare RegexAnnotationHandler with recording handlers to show that priority
 * and path matching pick one handler per URI.
 */
package club.daltelio.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.router.IRouterCallback;
import club.daltelio.main.DeepLinkActivity;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.utils.UriUtils;

import com.normenia.android.mxcore.urd.core.UriCallback;
import com.normenia.android.mxcore.urd.core.UriHandler;
import com.normenia.android.mxcore.urd.core.UriRequest;
import com.normenia.android.mxcore.urd.regex.RegexAnnotationHandler;

/**
 * Opening links through the app's router as FFApplication sets it up: the interceptors it registers,
 * the page table, and the URD router's regex handlers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs posted work first, because a start may be posted. It returns null when nothing was
     * started, and it removes the intent it returns.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theTelInterceptorClaimsATelLink() {
        // The tel link is opened from an activity, so the start is read from that activity's
        // queue, not the application's.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RouterManager.openUrl(host, "tel:10086"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void anIntentLinkNamingThisAppOpensItsStorePageAndOthersFallThrough() {
        // A link naming another package is not claimed and starts nothing.
        assertFalse(RouterManager.openUrl(app, "intent://x#Intent;package=com.other.app;end"));
        assertNull(nextStarted());
        assertTrue(RouterManager.openUrl(app, "intent://x#Intent;package=" + app.getPackageName() + ";end"));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted().getData());
    }

    @Test
    public void theUdeskInterceptorClaimsItsPathWithoutOpeningAPage() {
        assertTrue(RouterManager.openUrl(app, "cfprime://club/udesk_chat"));
        // Claimed, yet no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void theUrdRouterGivesAMatchingUriToTheHandlerOfHighestPriority() {
        final List<String> calls = new ArrayList<>();
        RegexAnnotationHandler root = new RegexAnnotationHandler();
        root.register("", "http(s)?://.*", handler("low", calls), false, 0);
        root.register("", "http(s)?://.*", handler("high", calls), false, 500);
        // Registered by path with an empty pattern, so it matches the cfprime `/faq` link, which
        // the http pattern does not.
        root.register("/faq", "", handler("contains", calls), false, 100);
        List<Integer> codes = new ArrayList<>();
        UriCallback callback = codes::add;
        root.handle(new UriRequest(app, "https://127.0.0.1/faq"), callback);
        root.handle(new UriRequest(app, "cfprime://club/faq"), callback);
        // No handler matches `/other`, so the callback receives 404 and no handler records a call.
        root.handle(new UriRequest(app, "cfprime://club/other"), callback);
        assertEquals(List.of("high:https://127.0.0.1/faq", "contains:cfprime://club/faq"), calls);
        assertEquals(List.of(200, 200, 404), codes);
    }

    @Test
    public void aCfprimeLinkOpensItsPageWithTypedParamsBoundByTheRouterBinder() {
        UriUtils.openUrl(app, "cfprime://club/sns_user_center?uid=42");
        Intent intent = nextStarted();
        assertEquals(SnsUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The query value arrives as a long extra, not a String.
        assertEquals(42L, intent.getLongExtra("uid", 0));
        SnsUserCenterActivity page = Robolectric.buildActivity(SnsUserCenterActivity.class, intent).create().get();
        // `create()` is enough for the router binder to copy the extra into the page's field.
        assertEquals(42L, page.uid);
    }

    @Test
    public void aLegacyFromfactoryLinkOpensTheSamePageAsCfprime() {
        UriUtils.openUrl(app, "fromfactory://club/sns");
        Intent intent = nextStarted();
        assertEquals(SnsListActivity.class.getName(), intent.getComponent().getClassName());
        // The legacy scheme is rewritten, so the page receives the same `router_page_url` as the
        // cfprime form.
        assertEquals("cfprime://club/sns", intent.getStringExtra("router_page_url"));
    }

    @Test
    public void anHttpLinkOpensTheWebPage() {
        String url = club.daltelio.TestFFApplication.server.getBaseUrl() + "pages/about?x=1";
        UriUtils.openUrl(app, url);
        Intent intent = nextStarted();
        assertEquals(CommonWebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The full URL, query included, is passed to the web page unchanged.
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void aDeepLinkFromOutsideIsHandedToTheRouter() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("cfprime://club/sns"));
        // The manifest must route an outside VIEW of a cfprime link to the entry activity.
        assertEquals(DeepLinkActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SnsListActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The entry activity forwards the link to the page and then finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aRegisteredLinkOpenedWithACallbackStartsItsPageAndOnlyAnUnknownOneIsNotFound() {
        final List<String> notFound = new ArrayList<>();
        IRouterCallback callback = new IRouterCallback() {
            @Override
            public void onNavigate(Context ctx, Uri uri) {
            }

            @Override
            public void onNotFound(Context ctx, Uri uri) {
                notFound.add(uri.toString());
            }
        };
        assertTrue(RouterManager.openUri(app, Uri.parse("cfprime://club/sns"), callback));
        assertEquals(SnsListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(List.of(), notFound);
        // An unregistered path returns false and reaches `onNotFound` exactly once with the same
        // URI; the known path earlier left the list empty.
        assertFalse(RouterManager.openUri(app, Uri.parse("cfprime://club/no_such_page"), callback));
        assertEquals(List.of("cfprime://club/no_such_page"), notFound);
    }

    @Test
    public void theDeeplinkingLinkWithoutAQueryOpensTheWebPage() {
        UriUtils.openUrl(app, "cfprime://club/deeplinking");
        Intent intent = nextStarted();
        assertEquals(CommonWebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is the app's web base followed by host and path. Here that is
        // `club/deeplinking`, since the link has no query.
        assertEquals(NetUtils.appUrl + "club/deeplinking", intent.getStringExtra("url"));
    }

    /**
     * A handler that accepts every request, records its name and URI, and completes with 200.
     */
    private static UriHandler handler(final String name, final List<String> calls) {
        return new UriHandler() {
            @Override
            public boolean shouldHandle(UriRequest request) {
                return true;
            }

            @Override
            public void handleInternal(UriRequest request, UriCallback callback) {
                calls.add(name + ":" + request.getUri());
                callback.onComplete(200);
            }
        };
    }
}
