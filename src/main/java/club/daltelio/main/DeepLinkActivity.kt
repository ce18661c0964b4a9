/*
 * Has no screen of its own. onCreate reads the link from the intent data or, for a push, from the
 * jumpto extra, reports it with its source, opens it and finishes at once.
 */
package club.daltelio.main

import android.app.Activity
import android.os.Bundle
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.utils.UriUtils

/**
 * Entry for links from outside: cfprime/fromfactory VIEW intents and tapped push notifications
 * (extras "click", "push_id", "jumpto"). Reports the link and hands it to the app's router.
 */
class DeepLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent data wins over the extra when both are present; url is null when neither is
        // set.
        val url = intent.dataString ?: intent.getStringExtra("jumpto")
        val fromPush = intent.getBooleanExtra("click", false)
        StatAddEventUtil.reportDeepLink(if (fromPush) "push" else "deeplink", url, intent.getStringExtra("push_id"))
        UriUtils.openUrl(this, url)
        finish()
    }
}
