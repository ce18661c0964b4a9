// Stand-in for AndroidVideoCache's per-URL client group (com.danikula:videocache; not served). The
// stand-in proxy opens no connections, so there is nothing to close on shutdown.
package com.danikula.videocache;

public final class HttpProxyCacheServerClients {
    private final String url;

    HttpProxyCacheServerClients(String url) {
        this.url = url;
    }

    /** Closes the proxy connections serving this URL (the stand-in holds none). */
    public void shutdown() {
    }
}
