/*
 * Carries out the window-navigation bridge calls for a web container. A run picks a branch by
 * func, parses the request params, drives the launcher or the activities scheduler, and reports
 * one response through the callback. Bad input answers 400, and a failed pop or any exception
 * answers 500. The calling context decides whether a virtual domain and a mini-app id can be
 * borrowed, and whether the current activity can be finished.
 */
package com.yy.android.webapp.jsbridge.basefunchandler

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.yy.android.webapp.YYWebApp
import com.yy.android.webapp.container.IYYWebAppContainer
import com.yy.android.webapp.container.YYHybridActivitiesScheduler
import com.yy.android.webapp.container.YYHybridLaunchParams
import com.yy.android.webapp.jsbridge.basefunchandler.entity.PopToParams
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg

/**
 * Each instance handles one request, and the push/pop handler posts it to the Android main thread,
 * so windows are pushed and activities finished there.
 */
internal class HandleJSFuncRequestTask(
    private val func: String,
    private val reqMsg: YYJSBMsg,
    private val callback: YYJSRequestHandleCallback,
    private val reqId: String?,
    private val context: Context
) : Runnable {
    override fun run() {
        // A func that matches no branch below gets no response from this task.
        val launcher = YYWebApp.getLauncher()
        when (func) {
            "pushWindow" -> {
                try {
                    val launchParams = reqMsg.getParsedParamsObject(YYHybridLaunchParams::class.java)
                    if (launchParams == null || TextUtils.isEmpty(launchParams.url)) {
                        val response = YYJSBMsg.createErrorResponse(
                            func,
                            reqId,
                            400
                        )
                        callback.handleResult(response)
                        return
                    }
                    // Urls other than a plain "https://host..." one are put under the container's virtual domain
                    if (!launchParams.url!!.startsWith("https://") || launchParams.url!!.startsWith("https:///")) {
                        if (context is IYYWebAppContainer
                            && !TextUtils.isEmpty(context.jsBridge.virtualDomain)
                        ) {
                            if (launchParams.url!!.startsWith("https:///")) {
                                launchParams.url = launchParams.url!!.replace("https://", "")
                            } else if (!launchParams.url!!.startsWith("/")) {
                                launchParams.url = "/" + launchParams.url
                            }
                            launchParams.url = context.jsBridge.virtualDomain + launchParams.url
                        }
                    }

                    // A non-mini-app url with no mini-app id of its own takes the opener
                    // container's id, when that container has one.
                    if (!YYWebApp.isMiniAppUrl(launchParams.url)
                        && TextUtils.isEmpty(launchParams._miniAppId)
                        && context is IYYWebAppContainer
                    ) {
                        if (!TextUtils.isEmpty(context.launchParams?._miniAppId)) {
                            launchParams._miniAppId = context.launchParams?._miniAppId
                        }
                    }

                    // All hybrid activities but the root are finished, and the window is pushed
                    // from the root. With no root nothing is pushed, and the success response
                    // below is still sent.
                    if (launchParams.closeAllWindow) {
                        val rootActivity = YYHybridActivitiesScheduler.finishExceptRoot()
                        if (rootActivity != null) {
                            launcher.pushWindow(rootActivity, launchParams)
                        }
                    } else {
                        launcher.pushWindow(context, launchParams)
                        // The new window is pushed before the current one finishes. Only an
                        // Activity context can be finished; any other context just pushes.
                        if (launchParams.closeCurrentWindow && context is Activity) {
                            context.finish()
                        }
                    }
                    val response = YYJSBMsg.createResponse(
                        func,
                        reqId
                    )
                    callback.handleResult(response)
                } catch (e: Exception) {
                    // Any exception from parsing, rewriting or launching is answered with 500, so
                    // the caller always gets a reply.
                    e.printStackTrace()
                    val response = YYJSBMsg.createErrorResponse(
                        func,
                        reqId,
                        500
                    )
                    callback.handleResult(response)
                }
            }

            "openBrowserWebview" -> {
                try {
                    // A missing or non-string url fails this cast and ends in the catch with 500.
                    // Only an empty string is answered with 400.
                    val url = reqMsg.getParsedParamsMap()["url"] as String
                    if (TextUtils.isEmpty(url)) {
                        val errResponse = YYJSBMsg.createErrorResponse(
                            func,
                            reqId,
                            400
                        )
                        callback.handleResult(errResponse)
                    } else {
                        val params = YYHybridLaunchParams()
                        params.url = url
                        // Set to true only here. None of pushWindow's virtual-domain or mini-app
                        // handling is applied to this url.
                        params._outUrl = true
                        launcher.pushWindow(context, params)
                        val response = YYJSBMsg.createResponse(
                            func,
                            reqId
                        )
                        callback.handleResult(response)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val response = YYJSBMsg.createErrorResponse(
                        func,
                        reqId,
                        500
                    )
                    callback.handleResult(response)
                }
            }

            "popTo" -> {
                try {
                    val params = reqMsg.getParsedParamsObject(PopToParams::class.java)
                    // Because && binds tighter than ||, this rejects missing params, and also a
                    // delta of 0 or more with no urlPattern. For example, delta -1 with no pattern
                    // reaches popToIndex, but delta 0 gets 400.
                    if (params == null || params.delta > -1 && TextUtils.isEmpty(params.urlPattern)) {
                        val response = YYJSBMsg.createErrorResponse(
                            func,
                            reqId,
                            400
                        )
                        callback.handleResult(response)
                    } else {
                        // A non-empty urlPattern takes precedence over delta. If either pop
                        // returns false, the task answers 500 and returns before the success
                        // response.
                        if (!TextUtils.isEmpty(params.urlPattern)) {
                            if (!YYHybridActivitiesScheduler.popToUrl(params.urlPattern!!, params.data)) {
                                val response = YYJSBMsg.createErrorResponse(
                                    func,
                                    reqId,
                                    500
                                )
                                callback.handleResult(response)
                                return
                            }
                        } else if (!YYHybridActivitiesScheduler.popToIndex(params.delta, params.data)) {
                            val response = YYJSBMsg.createErrorResponse(
                                func,
                                reqId,
                                500
                            )
                            callback.handleResult(response)
                            return
                        }
                        val response = YYJSBMsg.createResponse(
                            func,
                            reqId
                        )
                        callback.handleResult(response)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val response = YYJSBMsg.createErrorResponse(
                        func,
                        reqId,
                        500
                    )
                    callback.handleResult(response)
                }
            }
        }
    }
}
