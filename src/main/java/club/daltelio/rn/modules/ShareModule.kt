/*
 * Exposes sharing to React Native under the name RNShare, with one bridge method per share target.
 * Each method moves to the main thread and stops at once when no activity is attached. Otherwise
 * it builds the share module for its target and passes it the "message" map as a JSON string,
 * together with a listener bound to the promise. That listener is the only place the promise
 * settles after the activity check, so the result JS sees depends on which callback the share
 * module invokes.
 */
package club.daltelio.rn.modules

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.base.ReactNativeJson
import club.daltelio.rn.modules.share.RNShareFacebookModule
import club.daltelio.rn.modules.share.RNShareMessengerModule
import club.daltelio.rn.modules.share.RNShareMoreModule
import club.daltelio.rn.modules.share.RNShareSnapChatModule
import club.daltelio.rn.modules.share.RNShareTwitterModule
import club.daltelio.rn.modules.share.RNShareWhatsappModule
import club.daltelio.ui.share.BaseShareListenerImpl
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ShareModule(reactContext: ReactApplicationContext): ReactBaseModule(reactContext) {

  @ReactMethod
  fun facebook(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      // Facebook and Messenger sharing need the activity's callback manager, so these two methods
      // require the current activity to be a BaseActivity.
      val shareManager = RNShareFacebookModule((currentActivity as BaseActivity).getCallbackManager())
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  @ReactMethod
  fun messenger(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      val shareManager = RNShareMessengerModule((currentActivity as BaseActivity).getCallbackManager())
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  @ReactMethod
  fun shapchat(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      // The Snapchat, Twitter, WhatsApp and generic share modules take no callback manager and are
      // built without arguments.
      val shareManager = RNShareSnapChatModule()
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  @ReactMethod
  fun share(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      val shareManager = RNShareMoreModule()
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  @ReactMethod
  fun twitter(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      val shareManager = RNShareTwitterModule()
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  @ReactMethod
  fun whatsapp(params: ReadableMap, promise: Promise) {
    ThreadUtils.runOnMainThread {
      if(!isActivityValid(promise)){
        return@runOnMainThread
      }
      val shareManager = RNShareWhatsappModule()
      shareManager.shareFromJson(currentActivity!!, getShareContent(params), getShareListenerImpl(promise))
    }
  }

  /**
   * Returns null when the "message" key is absent; otherwise the nested map is converted to a JSON
   * object and serialized.
   */
  private fun getShareContent(params: ReadableMap): String? {
    var json: String? = null
    if (params.hasKey(SHARE_MESSAGE)) {
      json = ReactNativeJson.toJsonObject(params.getMap(SHARE_MESSAGE)).toString()
    }

    return json
  }

  /**
   * Maps share callbacks onto the promise. onShareFailed rejects with the error code as a string,
   * and onSaveImage resolves with null. onShareStart rejects with code "0" and the localized
   * cancel text. Callbacks not overridden here cannot reach the promise.
   */
  private fun getShareListenerImpl(promise: Promise): BaseShareListenerImpl {
    return object : BaseShareListenerImpl() {
      override fun onShareStart() {
        promise.reject("0", FFApplication.instance.getString(R.string.cancel))
      }

      override fun onShareFailed(errorCode: Int, message: String) {
        promise.reject(errorCode.toString(), message)
      }

      override fun onSaveImage() {
        promise.resolve(null)
      }
    }
  }

  /**
   * Rejects the promise with code "-2" before returning false, so a caller only needs to return.
   */
  private fun isActivityValid(promise: Promise) : Boolean{
    if (currentActivity == null) {
      promise.reject("-2", FFApplication.instance.getString(R.string.share_failed))
      return false
    }
    else {
      return true
    }
  }

  /**
   * JS reaches these methods through NativeModules.RNShare.
   */
  override fun getName(): String {
    return "RNShare"
  }

  companion object {
    /**
     * Key in the JS params whose map holds the content to share.
     */
    const val SHARE_MESSAGE = "message"
  }
}
