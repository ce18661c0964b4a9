/*
 * Checks that page impressions reach the tracker's database, are uploaded to the server's trace
 * route and are marked uploaded. The tests drive StatAddEventUtil, wait on the database through a
 * single background thread and on the server's recorded events, and use the main-looper helper to
 * run posted work while polling. All three tests share the one tracker database and server store,
 * so rows are picked out by their content, module or id rather than by count.
 */
package club.daltelio.baselibrary.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.sqlite.db.SimpleSQLiteQuery;

import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.model.TraceInfo;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.view.IYYTrackView;
import club.daltelio.stubserver.StubServer;

import com.google.gson.JsonObject;
import com.yy.android.yytracker.YYTracker;
import com.yy.android.yytracker.io.consume.FetchLocalStrategy;
import com.yy.android.yytracker.io.consume.TrackerConsumer;
import com.yy.android.yytracker.io.produce.db.TrackerDB;
import com.yy.android.yytracker.io.produce.db.TrackerLog;
import com.yy.android.yytracker.io.produce.db.TrackerLogDao;
import com.yy.android.yytracker.io.produce.db.TrackerLogFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * A page impression goes through StatEventManager into the tracker database, is uploaded by the
 * tracker's loop to the stub server's /trace, and is then marked uploaded in the database.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackerUploadTest {

    /**
     * Shared with every other test through the application, so events recorded by earlier tests
     * may already be in its store.
     */
    static final StubServer SERVER = TestFFApplication.server;

    /** The user has accepted the privacy terms. */
    @Before
    public void acceptPrivacy() {
        // Set before each test; the asserts below assume impressions are recorded only once this
        // flag is 1.
        PreferenceStorageUtils.getInstance().setAcceptPrivacy(1);
    }

    /** A screen with page id 35 and no trace of its own. */
    static class Page implements IYYTrackView {
        public int getPageId() { return 35; }
        public TraceInfo getTraceInfo() { return null; }
        public String getPageUrl() { return "splash"; }
        public String getPageReferrer() { return null; }
        public String getPageName() { return "splash"; }
        public CharSequence getTitle() { return "Splash"; }
    }

    /** Room refuses the main thread, so database calls run on their own thread. */
    private static <T> T onDbThread(Callable<T> call) {
        // Blocks until the call finishes; any checked failure, including an exception thrown
        // inside the call, becomes an AssertionError so the test fails at this point.
        try {
            return DB_THREAD.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One thread, so database calls from a test run one after another in submission order.
     */
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    /**
     * The caller's condition is pasted into raw SQL and run on the database thread; an empty
     * result means no row matches yet.
     */
    private static List<TrackerLog> rows(String where) {
        return onDbThread(() -> TrackerDB.INSTANCE.getDatabase().logDao()
                .queryRaw(new SimpleSQLiteQuery("select * from logs where " + where)));
    }

    /**
     * Polls for about 20 seconds at most (200 rounds of a main-looper idle and a 100 ms sleep),
     * letting posted main-thread work and background uploads progress between checks.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a condition that became true on the last round
        // still passes and a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void impressionIsStoredUploadedAndMarked() throws Exception {
        // Shortens the upload loop to 3 s so the upload and the marking below happen within the
        // await timeout.
        YYTracker.getInstance().setUploadIntervalMillis(3000);
        StatAddEventUtil.reportImpression(new Page());
        // the producer writes its buffer to the database when a log comes 3 s after its last write
        Thread.sleep(3_100);
        // This second impression arrives more than 3 s after the first write, which is what makes
        // the buffered first impression reach the database.
        StatAddEventUtil.reportImpression(new Page());

        // The three waits follow the log's path in order: stored as a v1 row, received by the
        // server, then flagged uploaded = 1.
        await(() -> !rows("module = 'v1' and content like '%\"8.35\"%'").isEmpty());
        await(() -> SERVER.store.trackerEvents("trace").stream()
                .anyMatch(e -> "8.35".equals(e.get("mid").getAsString())));
        // The event found by the previous await; its "et" field must name the impression type.
        JsonObject uploaded = SERVER.store.trackerEvents("trace").stream()
                .filter(e -> "8.35".equals(e.get("mid").getAsString())).findFirst().get();
        assertEquals("impression", uploaded.get("et").getAsString());
        await(() -> !rows("module = 'v1' and content like '%\"8.35\"%' and uploaded = 1").isEmpty());
    }

    @Test
    public void aLogStillUploadingIsNotQueuedAgainByTheLocalFetch() throws Exception {
        // Keeps the normal trace handler so the wrapper can delegate to it and the finally block
        // can restore it.
        StubServer.Route trace = SERVER.routeAt("trace");
        CountDownLatch uploading = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Only uploads carrying page 987's mid are held; each one first signals that it started,
        // then waits up to 20 s for the test before the normal handler answers.
        SERVER.route("trace", c -> {
            if (c.body.contains("\"8.987\"")) {
                uploading.countDown();
                answer.await(20, TimeUnit.SECONDS);
            }
            return trace.handle(c);
        });
        // A distinct page id keeps this test's logs apart from those page 35 leaves in the shared
        // database and server store.
        Page page = new Page() {
            public int getPageId() { return 987; }
        };
        try {
            YYTracker.getInstance().setUploadIntervalMillis(3000);
            StatAddEventUtil.reportImpression(page);
            Thread.sleep(3_100);
            StatAddEventUtil.reportImpression(new Page());
            // From here on the upload is in flight and the row is not yet marked uploaded.
            await(() -> uploading.getCount() == 0);
            // the periodic fetch of logs not yet marked uploaded runs while the upload waits for its answer
            new FetchLocalStrategy((TrackerConsumer) YYTracker.getInstance().getConsumer()).run();
            // Gives any upload queued by the fetch time to reach the server while the first one is
            // still held.
            Thread.sleep(1_000);
        } finally {
            // Released and restored in finally so a failed step cannot leave later uploads blocked
            // or the wrapper installed.
            answer.countDown();
            SERVER.route("trace", trace);
        }
        await(() -> !rows("module = 'v1' and content like '%\"8.987\"%' and uploaded = 1").isEmpty());
        // Lets any second upload of the same log arrive before the count is taken.
        Thread.sleep(1_000);
        // Exactly one trace event for page 987 means the log was sent once despite the local
        // fetch.
        assertEquals(1, SERVER.store.trackerEvents("trace").stream().filter(e -> "8.987".equals(e.get("mid").getAsString())).count());
    }

    @Test
    public void deleteExpiredRemovesOnlyOldUploadedLogs() {
        // Three rows under module "test" with the cutoff 5000: old-up (time 1000, uploaded) is the
        // only one both older than the cutoff and uploaded.
        TrackerLogDao dao = TrackerDB.INSTANCE.getDatabase().logDao();
        TrackerLog oldUploaded = log("old-up", 1_000L, true);
        TrackerLog oldPending = log("old-pending", 1_000L, false);
        TrackerLog newUploaded = log("new-up", 9_000L, true);
        // one transaction, so the app's own upload loop can't mark or expire the rows in between
        List<List<TrackerLog>> seen = onDbThread(() -> TrackerDB.INSTANCE.getDatabase().runInTransaction(() -> {
            dao.insert(Arrays.asList(oldUploaded, oldPending, newUploaded));
            dao.deleteExpired(5_000L, 200);
            // The raw query shows which of the three rows survived; queryPending shows which of
            // them still count as not uploaded.
            return Arrays.asList(dao.queryRaw(new SimpleSQLiteQuery("select * from logs where id in ('old-up', 'old-pending', 'new-up')")),
                    dao.queryPending(Integer.MAX_VALUE)); // newest first: logs of other tests come before these
        }));

        // Sorted because the raw query's order is not fixed; new-up stays since 9000 is not older
        // than 5000, and old-pending stays because it was never uploaded.
        assertEquals(Arrays.asList("new-up", "old-pending"), seen.get(0).stream().map(TrackerLog::getId).sorted().collect(Collectors.toList()));
        // new-up is absent because it is uploaded, so only old-pending is pending; the prefix
        // filter drops other tests' logs.
        assertEquals(Arrays.asList("old-pending"), seen.get(1).stream().map(TrackerLog::getId)
                .filter(id -> id.startsWith("old-") || id.startsWith("new-")).collect(Collectors.toList()));
    }

    /**
     * Overwrites the factory's id, module, creation time and uploaded flag with the given values.
     */
    private static TrackerLog log(String id, long createTime, boolean uploaded) {
        TrackerLog log = TrackerLogFactory.Companion.createLog(true);
        log.setId(id);
        log.setModule("test");
        log.setCreateTime(createTime);
        log.setUploaded(uploaded);
        return log;
    }
}
