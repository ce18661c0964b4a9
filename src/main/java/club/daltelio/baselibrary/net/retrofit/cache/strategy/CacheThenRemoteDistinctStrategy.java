/*
 * Builds one Observable from two sources, a cache read that cannot fail and the network source,
 * joined in order and filtered by their JSON text.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * The cached reply first, then the network reply (stored in the cache). A network reply whose
 * content equals the cached one is dropped. A failed cache read only skips the cached reply; a
 * network error reaches the subscriber.
 */
public class CacheThenRemoteDistinctStrategy extends IStrategy {
    private static final Gson GSON = new Gson();

    @Override
    public <T> Observable<Reply<T>> load(RxCache cache, String key, Long time, TimeUnit timeUnit,
                                         Observable<T> source, Type type) {
        // Turning a read error into an empty completion lets concat go on to the network instead
        // of ending the stream.
        Observable<Reply<T>> cached = this.<T>readFromCache(cache, key, type, time, timeUnit)
                .onErrorResumeNext(Observable.<Reply<T>>empty());
        Observable<Reply<T>> remote = cacheNetworkResult(cache, key, source);
        // concat subscribes to remote only after cached completes, and distinctUntilChanged
        // compares consecutive items by JSON. A cached {"a":1} then a network {"a":1} emits once,
        // while a network {"a":2} lets both through.
        return Observable.concat(cached, remote)
                .distinctUntilChanged(reply -> GSON.toJson(reply.getData()));
    }
}
