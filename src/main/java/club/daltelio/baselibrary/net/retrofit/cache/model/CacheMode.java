package club.daltelio.baselibrary.net.retrofit.cache.model;

/**
 * How a RetrofitWrapper request combines the disk cache and the network.
 */
public enum CacheMode {
    /**
     * Network only; the cache is neither read nor written.
     */
    NO_CACHE,
    /**
     * The cached reply first (when there is one), then the network reply, which is also stored. A
     * network reply equal to the cached one is not emitted again.
     */
    CACHE_THEN_REMOTE_DISTINCT
}
