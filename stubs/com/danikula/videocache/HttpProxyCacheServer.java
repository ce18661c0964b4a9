// Stand-in for AndroidVideoCache (com.danikula:videocache; not served): the caching video proxy,
// with the settings its builder takes. It runs no local proxy: getProxyUrl hands back the source
// URL itself, which the player opens directly.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {
    /**
     * Both settings are kept but nothing is cached, unlike the library, which stores fetched video
     * under the root up to the size limit.
     */
    private final File cacheRoot;
    private final long maxCacheSize;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
    }

    /** The URL the player opens for this source: here the source itself, as nothing is proxied. */
    public String getProxyUrl(String url) {
        return url;
    }

    /** The proxy's connections for one source URL. */
    public HttpProxyCacheServerClients getClients(String url) {
        return new HttpProxyCacheServerClients(url);
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
