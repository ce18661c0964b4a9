/*
 * Publishes one picked photo through the presenter while the session cookie holds a rejected
 * token. It then checks that the presenter reports an error to its screen and adds no note to the
 * stub server's store. The screen is a dynamic proxy that logs every callback name into a shared
 * list. The test polls that list until the error callback arrives, then compares the callbacks and
 * the store's note count against their state before publishing.
 */
package club.daltelio.ui.sns.publish;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.seeded;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;

import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.SnsTestData;
import club.daltelio.ui.sns.publish.presenters.PublishPresenter;
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Publishing through the app's PublishPresenter when the server refuses the upload token (PublishActivityTest
 * publishes a post with photos through the page and follows it into the feed and the profile).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishPresenterTest {

    private Store store;
    private Store.User ravi;
    /**
     * Callback names in call order. It is copy-on-write because the presenter may call the proxy
     * from another thread while the test thread polls the list through await.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() {
        store = store();
        ravi = SnsTestData.signIn(seeded("Ravi"));
    }

    /** The publish screen as the presenter sees it: records its callbacks, gives the chosen products. */
    private IPublishActivityInterface screen(Activity activity, List<Integer> products) {
        // Every interface method is answered here. The fixed queries get values that let the
        // presenter run, and every other call, the result callbacks included, is recorded and
        // returns null.
        return (IPublishActivityInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPublishActivityInterface.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "getSelectedProductIds": return products;
                        case "getContext": return activity;
                        case "isAlive": return true;
                        // Numeric queries get 0 so a caller reading them as an int does not
                        // receive null.
                        case "getLayoutResId": case "getPageId": return 0;
                        default: return null;
                    }
                });
    }

    @Test
    public void refusedTokenShowsTheErrorAndCommitsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Replaces the Authorization cookie so the stub server refuses the upload token for this
        // publish.
        CookieHelper.putCookie("Authorization", "expired");
        // The note count before publishing; an equal count afterwards means the failed publish
        // committed nothing.
        int before = store.notes.size();

        new PublishPresenter(activity, screen(activity, Arrays.asList())).publish(Arrays.asList(PublishActivityTest.picked("a.jpg", Color.GREEN)), "x");
        // Blocks until the presenter has reported the failure, because the absence checks below
        // only mean something after that point.
        await(() -> calls.contains("showPublishError"));

        assertFalse(calls.contains("finishPublish"));
        assertEquals(before, store.notes.size());
    }
}
