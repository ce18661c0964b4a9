/*
 * Connects one WebView page to native code by passing JSON-encoded YYJSBMsg objects in both
 * directions. prepareParams records the launch parameters and works out the mini-app id and
 * virtual domain. injectUMDJavaScript then loads a bundled script, fills in its placeholders and
 * runs it in the page. JS calls send, which routes request messages to YYJSBFuncDistributor and
 * response messages to callbacks stored by nativeCallJS under their reqId. When the launch
 * parameters mark an outside URL, script injection, nativeCallJS and send all return without doing
 * anything.
 */
package com.yy.android.webapp.jsbridge

import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.collection.LruCache
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.callback.ValueCallback
import com.yy.android.library.kit.util.rxjava.MXSchedulers
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.webapp.YYWebApp
import com.yy.android.webapp.container.YYHybridLaunchParams
import com.yy.android.webapp.jsbridge.funcintercept.YYJSBFuncDistributor
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.yywebview.jsbridge.IYYJSBridge
import io.reactivex.Observable
import java.util.UUID

/**
 * JS BRIDGE
 */
@Keep
class YYJSBridge : IYYJSBridge() {
    /**
     * Set only by prepareParams; while it is null, the _outUrl checks pass and the bridge stays
     * active.
     */
    private var launchParams: YYHybridLaunchParams? = null

    /**
     * umd js 缓存
     */
    private var umdJavaScriptCache:String? = null

    /**
     * webView id
     */
    var viewId:String = ""

    /**
     * 当前页面的 virtual domain
     */
    var virtualDomain:String? = ""

    /**
     * 当前页面对应的小程序id
     */
    var miniAppId:String? = ""

    /**
     * 缓存JS 回调给 native 的 回调句柄
     */
    private val responseCallbacks = LruCache<String, ValueCallback<YYJSBMsg>>(100)

    private fun onJSCallNativeRequest(jsbMsg: YYJSBMsg) {
        // 分发请求过程
        YYJSBFuncDistributor.dispatch(this, jsbMsg)
    }

    private fun onJSCallNativeResponse(jsbMsg: YYJSBMsg) {
        // 处理JS调用Native 的回调
        if (!TextUtils.isEmpty(jsbMsg.reqId)) {
            // The callback runs later on the main thread, and its entry is removed right after
            // scheduling, so a second response with the same reqId finds nothing.
            val valueCallback = responseCallbacks.get(jsbMsg.reqId!!)
            if (valueCallback != null) {
                try {
                    MXSchedulers.mainThread().scheduleDirect { valueCallback.onResult(jsbMsg) }
                    responseCallbacks.remove(jsbMsg.reqId!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // 当前页面的 js api bridge 详情
        umdJavaScriptCache = null
    }

    /**
     * 注入umd js 自定义逻辑
     * 注入jsb 小程序 js 自定义 交互逻辑
     */
    fun injectUMDJavaScript() {
        if (launchParams?._outUrl == true) {
            // 非mini-app 不需要
            return
        }
        // Without a WebView there is nowhere to inject the script, so nothing is read or cached.
        val webView = webView ?: return
        // The asset is read only when nothing is cached yet; on later calls the cached text is
        // used again.
        try {
            (if (TextUtils.isEmpty(umdJavaScriptCache))
                TextHandleUtils.readAssetAsync(webView.getHostContext(), "mxwebapp.umd.min.js")
            else Observable.just(umdJavaScriptCache!!))
                .observeOn(MXSchedulers.io())
                .map { str->
                    // 缓存 umd js
                    umdJavaScriptCache = String(str.toByteArray())
                    // 假的参数
                    val launchParamPojo = LinkedTreeMap<String,Any?>()
                    // appId is always written, even when null; buildCode is added only when a
                    // non-empty miniAppId has a manifest.
                    launchParamPojo["appId"] = miniAppId
                    if (!TextUtils.isEmpty(miniAppId)) {
                        YYWebApp.offlineManager.getManifest(miniAppId!!)?.run {
                            launchParamPojo["buildCode"] = buildCode
                        }
                    }
                    // 手机注入 param 数据
                    str.replace("{viewId}", webView.identifier)
                        .replace("{launchParams}", JSON.toJSONString(launchParamPojo))
                }
                .observeOn(MXSchedulers.mainThread())
                .safeSubscribe(object : ValueObserver<String>() {
                    // Runs on the main thread because of the observeOn above; an empty result is
                    // not evaluated.
                    override fun doOnNext(str: String?) {
                        if (!TextUtils.isEmpty(str)){
                            webView.evaluateJavascript("javascript:" + str!!, null)
                        }
                    }
                })
        } catch (e: Throwable) {
        }
    }

    /**
     * native 调用 js
     * JSB only
     */
    @JvmOverloads
    fun nativeCallJS(msg: YYJSBMsg, callback: ValueCallback<YYJSBMsg>? = null) {
        if (launchParams?._outUrl == true) {
            // 非mini-app 不需要 JSB
            return
        }
        try {
            if (webView != null) {
                val jsBMsgJSON = JSON.toJSONString(msg)
                // The message is written into the script as a JSON literal, and the page's
                // MXJSBridge.callJs receives it again as a string through JSON.stringify.
                evaluateJavascript("javascript:MXJSBridge.callJs(JSON.stringify($jsBMsgJSON))")
                YYWALogger.logInfo("native call js, Thread ID = " + Thread.currentThread().id)
                // A callback is kept only for request messages that have a reqId, because a later
                // response from send is matched by that same reqId.
                if (callback != null && msg.isRequestMsg()
                    && !TextUtils.isEmpty(msg.reqId)
                ) {
                    responseCallbacks.put(msg.reqId!!, callback)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 准备参数
     */
    fun prepareParams(launchParams:YYHybridLaunchParams?) {
        this.launchParams = launchParams
        // Falls back to a random UUID when no WebView is attached yet.
        this.viewId = webView?.identifier ?: UUID.randomUUID().toString()
        // An explicit _miniAppId takes precedence; otherwise the id is taken from a mini-app URL,
        // and virtualDomain is set only when that id is non-empty.
        if (!TextUtils.isEmpty(launchParams?._miniAppId)) {
            this.miniAppId = launchParams?._miniAppId
            this.virtualDomain = YYWebApp.buildAppUrl(miniAppId!!)
        } else if (YYWebApp.isMiniAppUrl(launchParams?.url)) {
            this.miniAppId = YYWebApp.extractAppId(launchParams?.url)
            if (!TextUtils.isEmpty(miniAppId)) {
                this.virtualDomain = YYWebApp.buildAppUrl(miniAppId!!)
            }
        }
    }

    /**
     * 前端js 调用 APP 方法
     */
    @JavascriptInterface
    fun send(str: String) {
        if (launchParams?._outUrl == true) {
            // 非mini-app 不需要 JSB
            return
        }
        YYWALogger.logInfo("js call native send[ $str ], Thread ID = " + Thread.currentThread().id)
        try { // 构建JSBMsg对象
            // A message that fails to parse or has an empty msgType is dropped, and so is one that
            // is neither a request nor a response.
            val jsbMsg = JSON.parseObject(str, YYJSBMsg::class.java)
            if (jsbMsg == null || TextUtils.isEmpty(jsbMsg.msgType)) {
               return
            }
            if (jsbMsg.isRequestMsg()) {
                // 请求
                onJSCallNativeRequest(jsbMsg)
            } else if (jsbMsg.isResponseMsg()) {
                // 响应
                onJSCallNativeResponse(jsbMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The name under which this bridge is exposed to the page's JavaScript.
     */
    override fun name(): String {
        return "__NativeBridge"
    }

    override fun needAddJSInterface(): Boolean {
        return true
    }


}
