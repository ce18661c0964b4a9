package club.daltelio.ui.sns.avatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.stubserver.Store;
import club.daltelio.utils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The avatar upload as the avatar dialog runs it after the crop: the cropped picture saved by
 * ImageUtils goes through UploadAvatarPresenter (pre-sign, PUT, uploadAvatar) and becomes the
 * user's avatar on the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadAvatarPresenterTest {

    private Store store;
    private Store.User lena;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() {
        store = TestFFApplication.server.store;
        for (Store.User u : store.users.values()) if ("Lena".equals(u.nickname)) lena = u;
        CookieHelper.putCookie("Authorization", store.openSession(lena.uid));
        CookieHelper.putCookie("r_uid", String.valueOf(lena.uid));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private UploadAvatarContract.View dialog() {
        return (UploadAvatarContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UploadAvatarContract.View.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "getContext": return RuntimeEnvironment.getApplication();
                        case "isAlive": return true;
                        case "getLayoutResId": case "getPageId": return 0;
                        default: return null;
                    }
                });
    }

    private static File croppedPicture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar_temp.jpg");
        ImageUtils.INSTANCE.saveBitmap(file, bitmap);
        return file;
    }

    @Test
    public void croppedPictureBecomesTheAvatarOnTheServer() throws Exception {
        File file = croppedPicture();

        new UploadAvatarPresenter(dialog()).uploadFile(file);
        await(() -> calls.contains("onUploadSuccess") || calls.contains("onUploadFailed"));

        assertTrue(calls.contains("onUploadSuccess"));
        assertTrue(lena.avatar, lena.avatar.startsWith("{base}files/avatar/" + lena.uid + "_"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), store.files.get(lena.avatar.substring("{base}".length())));
    }

    @Test
    public void signedOutUploadFailsAndKeepsTheAvatar() throws Exception {
        File file = croppedPicture();
        String before = lena.avatar;
        CookieHelper.putCookie("Authorization", "expired");

        new UploadAvatarPresenter(dialog()).uploadFile(file);
        await(() -> calls.contains("onUploadSuccess") || calls.contains("onUploadFailed"));

        assertFalse(calls.contains("onUploadSuccess"));
        assertEquals(before, lena.avatar);
    }
}
