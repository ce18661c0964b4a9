/*
 * Opens hybrid pages: webOptions turns a URL's webviewOptions query into YYHybridLaunchParams,
 * both pushWindow overloads put those parameters in a Bundle under "launchParams", and launch
 * starts the activity. Subclasses can override launch; the default targets
 * YYDefaultWebAppActivity.
 */
package com.yy.android.webapp.container

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.yy.android.library.kit.util.JSON
import com.yy.android.webapp.container.ui.YYDefaultWebAppActivity
import kotlin.jvm.JvmOverloads

/**
 * Hybrid页面启动器
 */
abstract class MXHybridActivityLauncher {
    /**
     * The default ignores url, because the page reads it from the launchParams extra. Any given
     * flags replace the intent's flags.
     */
    protected open fun launch(context: Context, url: String?, extras: Bundle, flags: Int? = null) {
        val intent = Intent(context, YYDefaultWebAppActivity::class.java)
        intent.putExtras(extras)
        flags?.let {
            intent.flags = it
        }
        context.startActivity(intent)
    }

    @JvmOverloads
    fun webOptions(context: Context, url: String, flags: Int? = null) {
        try {
            val uri = Uri.parse(url)
            val webviewOptions = uri.getQueryParameter("webviewOptions")
            if (!TextUtils.isEmpty(webviewOptions)) {
                // Each pair splits on "=", e.g. "url=x&title=y" gives {url=x, title=y}; a pair
                // without "=" throws, and the outer catch drops the launch silently.
                val params = webviewOptions!!.split("&")
                val map = hashMapOf<String, String>()
                params?.forEach {
                    val kv = it.split("=")
                    map[kv[0]] = kv[1]
                }
                // Round-tripping the map through JSON binds its keys to YYHybridLaunchParams
                // properties by name.
                val mJson = JSON.toJSONString(map)
                val launchParams = JSON.parseObject(mJson, YYHybridLaunchParams::class.java)
                launchParams?.let {
                    // Without a url option, the full original URL, query included, is filled in.
                    if (TextUtils.isEmpty(it.url)) {
                        //补齐url
                        try {
                            it.url = uri.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    pushWindow(context, it, flags)
                }
            } else {
                pushWindow(context, url, flags)
            }
        } catch (e: Exception) {

        }
    }

    @JvmOverloads
    fun pushWindow(context: Context, url: String, flags: Int? = null) {
        val launchParams = YYHybridLaunchParams()
        launchParams.url = url
        val extras = Bundle()
        extras.putParcelable("launchParams", launchParams)
        try {
            launch(context, url, extras, flags)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmOverloads
    fun pushWindow(context: Context, launchParams: YYHybridLaunchParams, flags: Int? = null) {
        val extras = Bundle()
        extras.putParcelable("launchParams", launchParams)
        try {
            launch(context, launchParams.url, extras, flags)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
