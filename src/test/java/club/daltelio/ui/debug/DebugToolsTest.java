package club.daltelio.ui.debug;

import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import com.yy.android.yytracker.io.produce.db.TrackerDB;
import com.yy.android.yytracker.io.produce.db.TrackerLog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebugToolsTest {

    @Test
    public void theCookieViewerListsTheSessionCookies() throws Exception {
        CookieHelper.putCookie("r_uid", "4242");
        Activity viewer = Robolectric.buildActivity(CookieShowActivity.class).setup().get();
        // entries after the first keep the space that follows ";" in the cookie string
        waitUntil("the cookies", () -> texts(viewer).stream().anyMatch(t -> t.trim().equals("r_uid")) && texts(viewer).contains("4242"));
    }

    @Test
    public void theTrackerViewerCountsTheStoredEvents() throws Exception {
        TrackerLog log = new TrackerLog();
        log.setId("debug-view-1");
        log.setContent("{\"et\":\"click\"}");
        // the tracker's database is used off the main thread, as the tracker does
        ExecutorService io = Executors.newSingleThreadExecutor();
        int stored = io.submit(() -> {
            TrackerDB.INSTANCE.getDatabase().logDao().insert(Collections.singletonList(log));
            return TrackerDB.INSTANCE.getDatabase().logDao().count();
        }).get();
        io.shutdown();
        assertTrue(stored >= 1);
        Activity viewer = Robolectric.buildActivity(YYTrackerDebugActivity.class).setup().get();
        TextView count = viewer.findViewById(R.id.view0);
        waitUntil("the count", () -> count.getText().toString().contains(stored + "条"));
    }
}
