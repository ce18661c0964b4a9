/*
 * Exposes navigation to React Native under the name RNRouter. It opens links in an external
 * browser, routes app urls to native or React Native screens, and closes pages. Every bridge
 * method first moves to the main thread through ThreadUtils.runOnMainThread. openURL either calls
 * doOpenURL at once or, while the splash dialog is showing, queues it behind the dialog's
 * dismissal. doOpenURL normalizes the url, chooses between the native_rn intent path and UriUtils,
 * then applies the requested transition animation.
 */
package club.daltelio.rn.modules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.intent as homePopupIntent
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.events.RefreshPopu
import club.daltelio.rn.RNTransparentActivity
import club.daltelio.ui.main.MainActivity
import club.daltelio.utils.UriUtils
import club.daltelio.widget.SplashDialog
import club.daltelio.widget.SplashDialogDismissListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.yy.android.library.kit.util.JSON
import org.greenrobot.eventbus.EventBus

class RouterModule(reactContext: ReactApplicationContext): ReactBaseModule(reactContext) {

  /**
   * Hands the "uri" value to whichever app handles ACTION_VIEW; with no current activity nothing
   * starts, yet the promise still resolves.
   */
  @ReactMethod
  fun openBrowser(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      val uri = params.getString("uri")
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
      currentActivity?.startActivity(intent)
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun openURL(params: ReadableMap, promise: Promise) {

    if (SplashDialog.isSplashShowing()) {
      var delayDuration: Long = 50

      val type = if (params.hasKey("openType")) params.getString("openType") else "default"
      // Modal opens wait 50 ms after the splash closes and every other type waits 1000 ms, so the
      // initial value of 50 is always replaced.
      delayDuration = if (type == "modal") 50 else 1000

      // The open runs only when the splash dialog's dismiss listener fires, so the promise stays
      // pending until then.
      MainActivity.splashDialog?.addDismissListener(
        SplashDialogDismissListener(
          { doOpenURL(params, promise) },
          delayDuration
        )
      )
    } else {
      doOpenURL(params, promise)
    }
  }

  /**
   * Defaults are openType "default", animType "right" and popId "default"; a missing
   * isHomePagePopup counts as false.
   */
  fun doOpenURL(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      var url = params.getString("uri")

      // Only urls beginning with a slash are rebased onto NetUtils.appUrl; absolute urls are
      // parsed as given, and a missing uri leaves uri null.
      if (url?.startsWith("/") == true){
        // Drops the last character of appUrl so that a base ending in "/" joined to "/cart"
        // keeps a single slash.
        url = NetUtils.appUrl.substring(0, NetUtils.appUrl.length - 1) + url
      }

      var uri = url?.let { Uri.parse(it) }

      val openType = if (params.hasKey("openType")) params.getString("openType") else "default"
      val animType = if (params.hasKey("animType")) params.getString("animType") else "right"
      var popId = "default"
      if (params.hasKey("popId")) {
        // popId arrives as a JS number, so 12 becomes the string "12.0".
        popId = params.getDouble("popId").toString()
      }
      Log.e("popid", popId)
      val  isHomePagePopup = if(params.hasKey("isHomePagePopup")) params.getBoolean("isHomePagePopup") else false

      // The legacy "fromfactory" scheme is rewritten to "cfprime"
      if ((uri?.scheme?: "").startsWith("fromfactory")) {
        uri = Uri.parse(StringBuilder(uri.toString())
          .replace(0, "fromfactory".length, "cfprime")
          .toString())
      }

      if (uri?.path == "/native_rn") {
        // Falls back to the application context when no activity is attached, which is why the
        // NEW_TASK flag is added below.
        val context = currentActivity ?: FFApplication.instance
        val intent = RouterManager.buildIntent(context, uri)

        try {
          // Every JS param is copied into the intent extras; a conversion failure is recorded and
          // the launch continues without them.
          intent.putExtras(Arguments.toBundle(params)!!)
        }
        catch (e: Exception) {
          Crashlytics.recordException(e)
        }

        // Modal opens are redirected to RNTransparentActivity with a fixed native_rn page url,
        // whatever class RouterManager chose.
        if (openType == "modal") {
          intent.putExtra("transparent",true)
          intent.putExtra("router_page_url", "cfprime://clubfactory/native_rn")
          intent.setClass(context, RNTransparentActivity::class.java)
        }

        if (context !is Activity) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Home popups only store the intent and notify listeners. This path resolves and returns
        // before the transition below.
        if(isHomePagePopup){
          homePopupIntent = intent
          Log.e("popid2",popId)
          var event = RefreshPopu(popId)
          EventBus.getDefault().post(event)
          promise.resolve(null)
          return@runOnMainThread
        }

        context.startActivity(intent)
        if (context is Activity) {
          context.overridePendingTransition(0, 0)
        }
      } else {
        // If openUrlAfterSplash throws, the raw url string, not the rewritten uri, is passed to openUrl.
        try {
          // The whole params map is serialized to JSON and forwarded, so UriUtils receives the
          // same fields JS sent.
          val eventParams = JSON.toJSONString(params.toHashMap())
          UriUtils.openUrlAfterSplash(currentActivity, uri.toString(), false, eventParams)
        } catch (e: Exception) {
          e.printStackTrace()
          UriUtils.openUrl(currentActivity, url)
        }
      }

      // Runs after both branches; an animType not listed here leaves the transition unchanged, and
      // modal opens get none.
      if (openType != "modal") {
        when (animType) {
          "bottom" -> {
            currentActivity?.overridePendingTransition(R.anim.base_slide_to_bottom, R.anim.base_slide_no_change)
          }
          "left" -> {
            currentActivity?.overridePendingTransition(R.anim.base_slide_from_left, R.anim.base_slide_no_change)
          }
          "right" -> {
            currentActivity?.overridePendingTransition(R.anim.base_slide_from_right, R.anim.base_slide_no_change)
          }
          "top" -> {
            currentActivity?.overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
          }
          "no" -> {
            currentActivity?.overridePendingTransition(0, 0)
          }
          "fade" -> {
            currentActivity?.overridePendingTransition(R.anim.base_fade, R.anim.base_slide_no_change)
          }
        }
      }

      promise.resolve(null)
    }
  }

  @ReactMethod
  fun closePage(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      
      val rootTag = getRootTag(params)
      // A positive root tag selects the activity hosting that React root; otherwise the current
      // activity, or the top one, is finished.
      if (rootTag > 0) {
        val activity = getRootTagActivity(rootTag)
        activity?.finish()
      }
      else {
        val activity = getCurrentActivity() ?: getTopActivity(getRootTag(params))
        activity?.finish()
      }
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun closeModalPage(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      // The same lookup runs again after finish() to turn off the closing animation.
      val activity = getCurrentActivity() ?: getTopActivity(getRootTag(params))
      activity?.finish()
      (getCurrentActivity() ?: getTopActivity(getRootTag(params)))?.overridePendingTransition(0, 0)
      promise.resolve(null)
    }
  }

  /**
   * JS reaches these methods through NativeModules.RNRouter.
   */
  override fun getName(): String {
    return "RNRouter"
  }
}
