/*
 * An immutable pair of a value and its origin, emitted by the cache strategies. NoCacheStrategy
 * always sets fromCache false, so subscribers can tell a fresh value from a stored one.
 */
package club.daltelio.baselibrary.net.retrofit.cache.model;

/**
 * One value of a cached request, and whether it came from the disk cache or the network.
 */
public class Reply<T> {
    private final boolean fromCache;
    private final T data;

    public Reply(boolean fromCache, T data) {
        this.fromCache = fromCache;
        this.data = data;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public T getData() {
        return data;
    }
}
