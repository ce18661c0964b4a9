/*
 * Checks RetrofitWrapper's caching by feeding it canned observables instead of a real network.
 * request builds a wrapper with a mode, a cache key and a source, subscribes, waits for the end of
 * the stream and returns the replies; awaitCached polls until a background cache write lands.
 * Every test uses a fresh random key in a shared cache directory, so tests do not see each other's
 * entries. The plain Application in @Config keeps the full app from booting.
 */
package club.daltelio.baselibrary.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper;
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The response cache of RetrofitWrapper: what each cache mode answers from the disk cache and
 * from the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheModeTest {

    /**
     * One directory for all tests; entries are kept apart by key and are not cleared between
     * tests.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http_response");

    /**
     * A response with only code and body set; the tests use 0 and 200 as success and 500 as a
     * failure.
     */
    private static BaseResponse<String> response(int code, String body) {
        BaseResponse<String> r = new BaseResponse<>();
        r.code = code;
        r.body = body;
        return r;
    }

    /**
     * Returns the replies received so far: an error or a 5 s timeout does not fail here, and the
     * caller's assertions catch it instead.
     */
    private List<Reply<BaseResponse<String>>> request(CacheMode mode, String key, Observable<BaseResponse<String>> source) {
        TestObserver<Reply<BaseResponse<String>>> observer = new RetrofitWrapper.Builder<BaseResponse<String>>()
                .setCacheMode(mode)
                .setCacheKey(key)
                .setType(new TypeToken<BaseResponse<String>>() {}.getType())
                .setSource(source)
                .setContext(RuntimeEnvironment.getApplication())
                .setDiskDir(dir)
                .build()
                .test();
        observer.awaitTerminalEvent(5, TimeUnit.SECONDS);
        return observer.values();
    }

    /** The network reply is written to the cache in the background; waits until it is there. */
    private void awaitCached(String key) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // An empty source sends nothing from the network, so any reply must come from the
            // cache; 50 tries 100 ms apart give up after about 5 s.
            List<Reply<BaseResponse<String>>> replies = request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key,
                    Observable.<BaseResponse<String>>empty());
            if (!replies.isEmpty()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("not cached: " + key);
    }

    @Test
    public void cacheThenRemote_firstCallGoesToTheNetworkAndFillsTheCache() throws Exception {
        String key = UUID.randomUUID().toString();
        List<Reply<BaseResponse<String>>> first = request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key,
                Observable.just(response(200, "fresh")));
        // Nothing is cached yet, so only the network reply arrives.
        assertEquals(1, first.size());
        assertFalse(first.get(0).isFromCache());
        // The next request must see the entry, so the test waits for the write.
        awaitCached(key);

        // the same answer again: only the cached reply is emitted
        List<Reply<BaseResponse<String>>> second = request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key,
                Observable.just(response(200, "fresh")));
        // The network repeats the cached body, and DISTINCT drops the duplicate.
        assertEquals(1, second.size());
        assertTrue(second.get(0).isFromCache());
        assertEquals("fresh", second.get(0).getData().body);
    }

    @Test
    public void cacheThenRemote_changedAnswerComesAfterTheCachedOne() throws Exception {
        String key = UUID.randomUUID().toString();
        // A code of 0 still counts as cacheable, as the wait that follows proves.
        request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key, Observable.just(response(0, "old")));
        awaitCached(key);

        List<Reply<BaseResponse<String>>> replies = request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key,
                Observable.just(response(0, "new")));
        // The body differs, so both replies pass: the cached one first, then the network one.
        assertEquals(2, replies.size());
        assertTrue(replies.get(0).isFromCache());
        assertEquals("old", replies.get(0).getData().body);
        assertFalse(replies.get(1).isFromCache());
        assertEquals("new", replies.get(1).getData().body);
    }

    @Test
    public void cacheThenRemote_networkErrorAfterTheCachedReply() throws Exception {
        String key = UUID.randomUUID().toString();
        request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key, Observable.just(response(200, "kept")));
        awaitCached(key);

        // Built here rather than through request so that the error itself can be asserted; no
        // context is set for this wrapper.
        TestObserver<Reply<BaseResponse<String>>> observer = new RetrofitWrapper.Builder<BaseResponse<String>>()
                .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
                .setCacheKey(key)
                .setType(new TypeToken<BaseResponse<String>>() {}.getType())
                .setSource(Observable.<BaseResponse<String>>error(new IOException("offline")))
                .setDiskDir(dir)
                .build()
                .test();
        observer.awaitTerminalEvent(5, TimeUnit.SECONDS);
        // The cached reply is emitted before the network error ends the stream.
        observer.assertValueCount(1);
        observer.assertError(IOException.class);
        assertTrue(observer.values().get(0).isFromCache());
    }

    @Test
    public void errorCodesAreNotCached() throws Exception {
        String key = UUID.randomUUID().toString();
        request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key, Observable.just(response(500, "failed")));
        // A fixed wait, since there is no write to poll for; it gives any stray write time to
        // land.
        Thread.sleep(500);
        assertTrue(request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key, Observable.<BaseResponse<String>>empty()).isEmpty());
    }

    @Test
    public void noCache_neverReadsNorWritesTheCache() throws Exception {
        String key = UUID.randomUUID().toString();
        request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, key, Observable.just(response(200, "cached")));
        awaitCached(key);

        // NO_CACHE ignores the entry written above.
        List<Reply<BaseResponse<String>>> replies = request(CacheMode.NO_CACHE, key, Observable.just(response(200, "net")));
        assertEquals(1, replies.size());
        assertFalse(replies.get(0).isFromCache());
        assertEquals("net", replies.get(0).getData().body);

        String other = UUID.randomUUID().toString();
        // A NO_CACHE request under a new key must then leave nothing in the cache.
        request(CacheMode.NO_CACHE, other, Observable.just(response(200, "net")));
        Thread.sleep(500);
        assertTrue(request(CacheMode.CACHE_THEN_REMOTE_DISTINCT, other, Observable.<BaseResponse<String>>empty()).isEmpty());
    }
}
