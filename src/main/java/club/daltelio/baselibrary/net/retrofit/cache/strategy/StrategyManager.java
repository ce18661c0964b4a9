/*
 * An eagerly created singleton whose private constructor fills an EnumMap with one strategy class
 * per CacheMode constant; the map holds classes, not strategy instances.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * The strategy class for each cache mode.
 */
public class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();

    private final Map<CacheMode, Class<? extends IStrategy>> strategies = new EnumMap<>(CacheMode.class);

    private StrategyManager() {
        strategies.put(CacheMode.NO_CACHE, NoCacheStrategy.class);
        strategies.put(CacheMode.CACHE_THEN_REMOTE_DISTINCT, CacheThenRemoteDistinctStrategy.class);
    }

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map rather than a copy, so a put by any caller changes the class found for
     * that mode from then on.
     */
    public Map<CacheMode, Class<? extends IStrategy>> getStrategies() {
        return strategies;
    }
}
