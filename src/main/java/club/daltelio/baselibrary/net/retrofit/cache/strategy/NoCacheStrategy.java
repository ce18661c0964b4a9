/*
 * Each item of source becomes a Reply with fromCache false. cache, key, time, timeUnit and type
 * are ignored, and errors and completion of source pass through unchanged.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * Network only: the cache is neither read nor written.
 */
public class NoCacheStrategy extends IStrategy {
    @Override
    public <T> Observable<Reply<T>> load(RxCache cache, String key, Long time, TimeUnit timeUnit,
                                         Observable<T> source, Type type) {
        return source.map(data -> new Reply<>(false, data));
    }
}
