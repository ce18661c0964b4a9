/*
 * Provides one eagerly created manager that builds a single HttpProxyCacheServer on first request,
 * using double-checked locking on a volatile field.
 */
package com.reactlibrary.playerlib.manager;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VideoCacheManager {

    private static final VideoCacheManager instance = new VideoCacheManager();
    public volatile HttpProxyCacheServer proxyServer = null;

    private VideoCacheManager() {
    }

    public static VideoCacheManager getInstance() {
        return instance;
    }

    private HttpProxyCacheServer createProxyServer(Context context) {
        // Caches into a videos folder under the external cache dir, capped at 1024*1024*1024 =
        // 1,073,741,824 bytes (1 GiB).
        return new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(new File(context.getExternalCacheDir(), "videos"))
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    public HttpProxyCacheServer getProxyServer(Context context) {
        // Only the first caller's Context shapes the server; contexts passed on later calls are
        // ignored.
        if (proxyServer == null) {
            synchronized (VideoCacheManager.class) {
                if (proxyServer == null) {
                    proxyServer = createProxyServer(context);
                }
            }
        }
        return proxyServer;
    }
}
