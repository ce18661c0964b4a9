/*
 * Tests CategoriesFragment hosted in a bare FragmentActivity against the stub server. The first
 * test checks three things: the top-level categories load, the first category's sub categories
 * show without a tap, and tapping another category swaps them. The second test clears the
 * process-wide disk cache handle by reflection. It then polls the current test's cache directory
 * until a file holding a known category name appears.
 */
package club.daltelio.ui.categories;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CategoriesFragmentTest {

    private FragmentActivity show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before any waiting
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CategoriesFragment()).commitNow();
        return host;
    }

    @Test
    public void theFirstCategoriesListAndOpenTheirSubCategories() throws Exception {
        FragmentActivity host = show();
        waitUntil("the first categories", () -> texts(host).contains("Women") && texts(host).contains("Home"));
        waitUntil("the first category's sub categories", () -> texts(host).contains("Tops"));
        clickText(host, "Home");
        waitUntil("Home's sub categories", () -> texts(host).contains("Kitchen"));
        // The first category's sub categories are replaced, not added to.
        assertFalse(texts(host).contains("Tops"));
    }

    @Test
    public void theAnswersAreKeptOnDisk() throws Exception {
        // The response cache opens its disk directory once per process; Robolectric gives every test
        // a new cache dir, so the process-wide cache is reopened as on a fresh start of the app.
        Field open = Class.forName("club.daltelio.baselibrary.net.retrofit.cache.core.LruDiskCache").getDeclaredField("diskCache");
        open.setAccessible(true);
        // A static field, hence the null target; nulling it makes the next request reopen the
        // cache in this test's directory.
        open.set(null, null);
        FragmentActivity host = show();
        waitUntil("the first categories", () -> texts(host).contains("Women"));
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http_response");
        waitUntil("the disk cache", () -> {
            File[] files = cache.listFiles();
            // listFiles returns null while the directory does not exist yet, which counts as not
            // found.
            if (files == null) return false;
            for (File f : files) {
                try {
                    if (new String(Files.readAllBytes(f.toPath())).contains("Women")) return true;
                } catch (IOException e) {
                    // A read failure counts as not found yet, so the next poll tries again.
                    return false;
                }
            }
            return false;
        });
    }
}
