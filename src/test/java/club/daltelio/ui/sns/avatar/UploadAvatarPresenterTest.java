/*
 * Drives the avatar upload end to end under Robolectric with a paused main looper. A web page's
 * module call opens the dialog, and the test feeds the album and crop results back by hand. It
 * then checks the answer sent to the page, the user's avatar field, and the bytes the stub server
 * stored, and finally waits for the profile header to show the new image. Helpers make pictures in
 * the cache directory and register them with the shadow content resolver so their file Uris can be
 * opened. A proxy view records each method the presenter calls, and the signed-out case waits on
 * that record.
 */
package club.daltelio.ui.sns.avatar;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.seeded;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.fresco.view.FrescoImageView;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.SnsTestData;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.album.model.PhotoInfo;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.sns.publish.presenters.UploadRequestBody;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.ui.web.module.UploadAvatarModule;
import club.daltelio.utils.ImageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.RequestBody;
import okio.Buffer;

/**
 * The avatar upload as a web page starts it (UploadAvatarModule): the dialog opens the album, the
 * picked photo goes through the crop page, and UploadAvatarPresenter (pre-sign, PUT, uploadAvatar)
 * makes it the user's avatar on the server and in her profile header.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadAvatarPresenterTest {

    /**
     * Backing store of the stub server; the upload test looks up the uploaded bytes in its files
     * map, using the path taken from the avatar value.
     */
    private Store store;
    /**
     * The signed-in user; on success the server rewrites its avatar to the form
     * {base}files/avatar/<uid>_..., which the test checks.
     */
    private Store.User lena;
    /**
     * Names of the View methods the presenter invoked, in call order; a copy-on-write list lets
     * the await loop read it while callbacks append.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test: fetches the shared store and signs in a seeded user, so each request
     * goes out with that user's session.
     */
    @Before
    public void signIn() {
        store = store();
        lena = SnsTestData.signIn(seeded("Lena"));
    }

    /**
     * Builds the View as a dynamic proxy instead of a real dialog fragment: it logs every call,
     * answers getContext with the application and isAlive with true, returns 0 for the layout and
     * page ids, and returns null for all other methods.
     */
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

    /**
     * Writes a 64x64 solid magenta bitmap to avatar_temp.jpg in the cache directory and returns
     * that file; the end-to-end test reads this same file name as the bytes the upload must have
     * sent.
     */
    private static File croppedPicture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar_temp.jpg");
        ImageUtils.INSTANCE.saveBitmap(file, bitmap);
        return file;
    }

    /**
     * Robolectric's resolver opens file: Uris through FileDescriptor.fd, which JDK 17 keeps closed
     * unless the test JVM gets --add-opens java.base/java.io; so the file is served as a device would.
     */
    private static void serve(File file) {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Each open yields a fresh stream on the file, so every read starts at its first byte; the
        // IOException is rethrown unchecked because the supplier cannot throw checked exceptions.
        resolver.registerInputStreamSupplier(Uri.fromFile(file), () -> {
            try { return new FileInputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        // Registered for writes too, so a writer opening this Uri writes through to the real file.
        resolver.registerOutputStreamSupplier(Uri.fromFile(file), () -> {
            try { return new FileOutputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
    }

    /** A picture made for the run, as the album hands one back. */
    private static ArrayList<PhotoInfo> albumPick() throws Exception {
        // A 200x120 green picture; the same width and height go into the PhotoInfo below, and the
        // file length is cast to int for its size field.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        ImageUtils.INSTANCE.saveBitmap(file, bitmap);
        // Served before it is handed back, so it can be opened through the content resolver by its
        // file Uri.
        serve(file);
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(new PhotoInfo(file.getPath(), "picked.jpg", 0L, "image/jpeg", (int) file.length(), 200, 120, 1));
        return photos;
    }

    @Test
    public void avatarPickedAndCroppedFromTheWebPageEndsOnTheServerAndInTheProfileHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonWebPageActivity web = Robolectric.buildActivity(CommonWebPageActivity.class, new Intent(app, CommonWebPageActivity.class)
                .putExtra("url", TestFFApplication.server.getBaseUrl() + "pages/home")).setup().get();
        List<String> answers = new CopyOnWriteArrayList<>();
        // The module gets the page's JSON options and a callback; each answer it sends back to the
        // page lands in answers, whose first entry is checked once the upload ends.
        new UploadAvatarModule().execute(web, "{\"max_width\":120,\"compress\":80}", answers::add);
        // With the looper paused, the dialog fragment is only added after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog's button opens the album for one photo.
        DialogFragment dialog = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag(UploadAvatarDialogFragment.Companion.getTag());
        dialog.requireView().findViewById(R.id.confirm).performClick();
        // The album is started for a result; the test plays the album's part by sending back a
        // photos extra.
        Intent album = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(web).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photos", albumPick()));

        // The crop page opens on the picked photo; its done button crops it and hands the file back.
        Intent cropping = shadowOf(web).getNextStartedActivityForResult().intent;
        // The crop output file is served before the crop activity starts, so its Uri can be both
        // written and read.
        serve(new File(app.getCacheDir(), "crop_temp.jpg"));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // Done button; the activity finishes later, so the test waits on isFinishing before
        // reading its result.
        crop.findViewById(R.id.layout_title_ly_right).performClick();
        await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(web).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // Waits for the module's answer to the page, which must carry code 0.
        await(() -> !answers.isEmpty());
        assertEquals(0, new JSONObject(answers.get(0)).getInt("code"));
        // The avatar keeps a {base} placeholder for the server address; stripping it gives the
        // store key, e.g. {base}files/avatar/7_a.jpg becomes files/avatar/7_a.jpg.
        assertTrue(lena.avatar, lena.avatar.startsWith("{base}files/avatar/" + lena.uid + "_"));
        String path = lena.avatar.substring("{base}".length());
        // The bytes on the server must equal the cropped file exactly.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "avatar_temp.jpg").toPath()), store.files.get(path));

        // Her profile header now shows it.
        SnsUserCenterActivity profile = Robolectric.buildActivity(SnsUserCenterActivity.class,
                new Intent(app, SnsUserCenterActivity.class).putExtra("uid", lena.uid)).setup().visible().get();
        // The header's thumbnail URL must become the server base URL joined with that same path.
        FrescoImageView header = profile.findViewById(R.id.avatar).findViewById(R.id.avatar_image);
        await(() -> (TestFFApplication.server.getBaseUrl() + path).equals(header.getThumbnailUrl()));
    }

    /** OkHttp writes the body again when it retries or follows a redirect: the new request gets it whole. */
    @Test
    public void anUploadWrittenASecondTimeGoesWholeToTheNewRequest() throws Exception {
        byte[] picture = Files.readAllBytes(croppedPicture().toPath());
        UploadRequestBody body = new UploadRequestBody(RequestBody.create(null, picture), null);
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        // The first write consumes the wrapper once; the second must still yield every byte, so a
        // body that could be read only once would fail here.
        body.writeTo(first);
        body.writeTo(second);
        assertArrayEquals(picture, second.readByteArray());
    }

    @Test
    public void signedOutUploadFailsAndKeepsTheAvatar() throws Exception {
        File file = croppedPicture();
        String before = lena.avatar;
        // Replaces the session token with a stale one so the server rejects the upload.
        CookieHelper.putCookie("Authorization", "expired");

        new UploadAvatarPresenter(dialog()).uploadFile(file);
        // Waits for either outcome, then requires that it was not success.
        await(() -> calls.contains("onUploadSuccess") || calls.contains("onUploadFailed"));

        assertFalse(calls.contains("onUploadSuccess"));
        // The stored avatar stays what it was before the attempt.
        assertEquals(before, lena.avatar);
    }
}
