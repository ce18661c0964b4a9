/*
 * Base for cache strategies that turn an RxCache and a network Observable into Reply emissions.
 * Subclasses implement load and can combine the two helpers over the same cache and key;
 * readFromCache wraps values with true and cacheNetworkResult wraps them with false, so consumers
 * can tell cached emissions from fresh ones.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

abstract public class IStrategy {
  public abstract <T> Observable<Reply<T>> load(
          final RxCache cache, final String key,
          final Long time, final TimeUnit timeUnit,
          Observable<T> source, final Type type);

  /**
   * Passes type, key, time and timeUnit straight to RxCache.get and wraps each value it emits.
   */
  public <T> Observable<Reply<T>> readFromCache(final RxCache cache,
                                                final String key, Type type,
                                                Long time, TimeUnit timeUnit) {
    //获取缓存
    Observable<Reply<T>> cacheObservable = cache.<T>get(type, key, time, timeUnit)
        .flatMap(new Function<T, ObservableSource<Reply<T>>>() {
          @Override
          public ObservableSource<Reply<T>> apply(final T data) {
            return Observable.just(new Reply<>(true, data));
          }
        });
    return cacheObservable;
  }


  public <T> Observable<Reply<T>> cacheNetworkResult(final RxCache cache, final String key, Observable<T> network) {
    //设置缓存
    Observable<Reply<T>> sourceObservable = network
        .flatMap(new Function<T, ObservableSource<Reply<T>>>() {
          @Override
          public ObservableSource<Reply<T>> apply(T data) {
            // A BaseResponse is stored only when its code is 200 or 0, so other codes never reach
            // the cache; values of any other type are always stored.
            if (data instanceof BaseResponse) {
              int code = ((BaseResponse) data).code;
              if (code == HttpURLConnection.HTTP_OK || code == 0) {
                // Fire-and-forget write on the io scheduler; the Reply below is emitted without
                // waiting for the write.
                cache.put(key, data).subscribeOn(Schedulers.io()).subscribe();
              }
            } else {
              cache.put(key, data).subscribeOn(Schedulers.io()).subscribe();
            }
            return Observable.just(new Reply<>(false, data));
          }
        });
    return sourceObservable;
  }

}
