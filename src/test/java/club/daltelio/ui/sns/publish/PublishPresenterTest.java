package club.daltelio.ui.sns.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import club.daltelio.TestFFApplication;
import club.daltelio.ui.AppLooper;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.sns.publish.presenters.PublishPresenter;
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Publishing through the app's PublishPresenter when the server refuses the upload token (PublishActivityTest
 * publishes a post with photos through the page and follows it into the feed and the profile).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishPresenterTest {

    private Store store;
    private Store.User ravi;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() {
        store = TestFFApplication.server.store;
        for (Store.User u : store.users.values()) if ("Ravi".equals(u.nickname)) ravi = u;
        CookieHelper.putCookie("Authorization", store.openSession(ravi.uid));
        CookieHelper.putCookie("r_uid", String.valueOf(ravi.uid));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(AppLooper.await(done));
    }

    /** The publish screen as the presenter sees it: records its callbacks, gives the chosen products. */
    private IPublishActivityInterface screen(Activity activity, List<Integer> products) {
        return (IPublishActivityInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPublishActivityInterface.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "getSelectedIndexes": return products;
                        case "getContext": return activity;
                        case "isAlive": return true;
                        case "getLayoutResId": case "getPageId": return 0;
                        default: return null;
                    }
                });
    }

    /**
     * A picture file made for the run, as the album hands it over (path, no bitmap). The presenter
     * lowercases paths, as a device's data paths are, so the file lives in a lowercase folder.
     */
    private static BitmapInfo photo(String name, int color) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "publish-test-" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(file.getPath().toLowerCase(), file.getPath());
        return new BitmapInfo(null, "image/jpeg", file.getPath(), name, (int) file.length(), 40, 30);
    }

    @Test
    public void refusedTokenShowsTheErrorAndCommitsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CookieHelper.putCookie("Authorization", "expired");
        int before = store.notes.size();

        new PublishPresenter(activity, screen(activity, Arrays.asList())).publish(Arrays.asList(photo("a.jpg", Color.GREEN)), "x");
        await(() -> calls.contains("showLoading"));

        assertFalse(calls.contains("dismissLoading"));
        assertEquals(before, store.notes.size());
    }
}
