/*
 * Opens a React Native screen for a web page and sends its outcome back through the bridge.
 * execute parses the request into a map, uses RNTransparentActivity when the map has an openType
 * key and RNActivity otherwise, and starts it for a result through AvoidOnResult. The handlers
 * turn RESULT_OK, with an optional JSON "data" extra, into CODE_0, and any other outcome or stream
 * error into CODE_1. The callback lives in a field so the asynchronous handlers can reach it.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.rx.activityresult.ActivityResultInfo
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.rn.RNActivity
import club.daltelio.rn.RNTransparentActivity
import com.facebook.react.bridge.Arguments
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

class NativeRNModule : BaseModule<String> {
    /**
     * Each execute overwrites this field, so a second call on the same instance sends both results
     * to the newest callback.
     */
    private var callback: CallBackFunction? = null

    @SuppressLint("CheckResult")
    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        this.callback = callback

        //map，可以包括initialPage initialProperties openType 等
        val paramMap: Map<String, Any> = try {
            Gson().fromJson<Map<String, Any>?>(data,
                object : TypeToken<Map<String, Any>>() {}.type
            )
        } catch (e: JsonParseException) {
            null
        } ?: return

        //根据openType，进行透明的界面处理
        if (paramMap.containsKey("openType")) {
            // A missing initialPage, or one that is not a string, also returns with no reply.
            val initialPage = paramMap["initialPage"] as? String ?: return
            val intent = Intent(baseView.context, RNTransparentActivity::class.java)
            intent.putExtra("router_page_url", "cfprime://clubfactory/native_rn")
            val openType = paramMap["openType"] as? String ?: ""
            intent.putExtra("initialPage", initialPage)
            intent.putExtra("openType", openType)
            // Only openType "modal" adds the transparent flag; the target is already
            // RNTransparentActivity, so setClass does not change it.
            if ("modal" == openType) {
                intent.putExtra("transparent", true)
                intent.setClass(baseView.context, RNTransparentActivity::class.java)
            }
            if (paramMap.containsKey("initialProperties")) {
                // The whole parameter map becomes extras, not just initialProperties, so
                // initialPage and openType also travel as bundle entries.
                val bundle = Arguments.toBundle(
                    Arguments.makeNativeMap(paramMap)
                )
                intent.putExtras(bundle!!)
            }
            // The context must be a BaseActivity or this cast throws; both branches use request
            // code 99.
            AvoidOnResult(baseView.context as BaseActivity).startForResult(intent, 99)
                .subscribe(
                    { info -> handleTransparentResult(info) },
                    { e -> handleTransparentRnError(e) })
        } else {
            val initialPage = paramMap["initialPage"] as? String ?: return
            val intent = Intent(baseView.context, RNActivity::class.java)
            intent.putExtra("router_page_url", "cfprime://clubfactory/native_rn")
            intent.putExtra("initialPage", initialPage)
            if (paramMap.containsKey("initialProperties")) {
                val bundle = Arguments.toBundle(
                    Arguments.makeNativeMap(paramMap)
                )
                intent.putExtras(bundle!!)
            }
            AvoidOnResult(baseView.context as BaseActivity).startForResult(intent, 99)
                .subscribe({ info -> handleResult(info) },
                    { e -> handleRnError(e) })
        }
    }

    private fun handleTransparentResult(info: ActivityResultInfo) {
        if (info.resultCode == Activity.RESULT_OK) {
            val resultMap = getResponse(BaseModule.CODE_0, "")
            var dataStr = info.data?.getStringExtra("data")
            if (dataStr != null) {
                // The "data" extra must be valid JSON. It is added as a nested element, not as a
                // string, so "{\"id\":1}" becomes data:{id:1}.
                val element = JsonParser().parse(dataStr)
                resultMap.add("data", element)
            }
            callback?.onCallBack(resultMap.toString())
        } else {
            // Any result code other than RESULT_OK, including a cancelled screen, replies CODE_1
            // with no data.
            callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
        }
    }

    private fun handleTransparentRnError(e: Throwable) {
        // Logs the error message under "rn_excute", then replies with a plain CODE_1.
        ActionLog.log("rn_excute", e.message)
        callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
    }

    /**
     * Handles the RNActivity branch the same way handleTransparentResult handles the transparent
     * one.
     */
    private fun handleResult(info: ActivityResultInfo) {
        if (info.resultCode == Activity.RESULT_OK) {
            val resultMap = getResponse(BaseModule.CODE_0, "")
            var dataStr = info.data?.getStringExtra("data")
            if (dataStr != null) {
                val element = JsonParser().parse(dataStr)
                resultMap.add("data", element)
            }
            callback?.onCallBack(resultMap.toString())
        } else {
            callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
        }
    }

    private fun handleRnError(e: Throwable) {
        ActionLog.log("rn_excute", e.message)
        callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
    }


}
