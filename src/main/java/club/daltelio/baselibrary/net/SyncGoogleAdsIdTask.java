/*
 * Runnable wrapper that calls CookieHelper.syncGoogleAdsId, which starts its own background
 * thread.
 */
package club.daltelio.baselibrary.net;

class SyncGoogleAdsIdTask implements Runnable {
    @Override
    public void run() {
        CookieHelper.syncGoogleAdsId();
    }
}
