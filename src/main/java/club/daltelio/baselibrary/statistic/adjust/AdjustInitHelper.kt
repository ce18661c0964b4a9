/*
 * Sets up the Adjust SDK in production mode and fills a table that maps app event names to Adjust
 * event tokens. init builds the config, applies buffering, background sending, an optional default
 * tracker and an optional deferred deep-link callback. It then reads the OAID, starts the SDK, and
 * registers activity callbacks that forward each pause and resume to Adjust. Both the token table
 * and the config stay empty until init has run.
 */
package club.daltelio.baselibrary.statistic.adjust

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.oaid.AdjustOaid

object AdjustInitHelper{

    /**
     * Set only by init; it stays null until then.
     */
    private var config:AdjustConfig?=null

    /**
     * Lookups must match the keys exactly, including the ones that contain a space, such as
     * "login_phone num_start"; any name that is not listed has no token.
     */
    val eventTokens = HashMap<String,String>()

    @JvmStatic
    fun init(context: Application,
             appToken:String,
             adjustKey: String,
             enableDeeplink:Boolean,
             adjustDeferDeepLink:(String)->Unit){

        config = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION, true)

        // The numeric arguments are passed exactly as written.
        config?.setAppSecret(1,0L,0L,
                0L,0L)

        // With buffering on, tracked events are batched by the SDK instead of being sent one at a
        // time.
        config?.setEventBufferingEnabled(true)

        config?.setSendInBackground(true)

        // An empty or null adjustKey leaves the default tracker unset.
        if(!TextUtils.isEmpty(adjustKey)){
            config?.setDefaultTracker(adjustKey)
        }
        if (enableDeeplink){
            // The listener is installed only when enableDeeplink is true; it passes the deferred
            // deep link to the caller as a string.
            config?.setOnDeeplinkResponseListener { deepLink ->
                adjustDeferDeepLink.invoke(deepLink.toString())
                // Returning false tells Adjust not to open the deep link itself, so
                // adjustDeferDeepLink is the only handler.
                false
            }
        }
        // The OAID read is set up before Adjust.onCreate starts the SDK.
        AdjustOaid.readOaid()

        Adjust.onCreate(config)

        // Adjust needs resume/pause signals to track sessions; the callbacks below supply them
        // from every activity.
        context.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        eventTokens["add_to_cart"] = "wwvdl0"
        eventTokens["checkout"] = "b10qpt"
        eventTokens["add_to_confirm_order"] = "mj3em4"
        eventTokens["add_to_wishlist"] = "y59lhn"
        eventTokens["add_to_payment_success"] = "2g9b2q"
        eventTokens["url_changed"] = "l2nx0v"
        eventTokens["fb_login"] = "hs27za"
        //注册成功
        eventTokens["registucceed"] = "hwthw7"
        //查看产品详情
        eventTokens["view_content"] = "z7qd35"
        //支付
        eventTokens["add_payment_info"] = "o93j7q"
        //手机登录 - 登录按钮
        eventTokens["login_phone num_start"] = "u5v3mg"
        //手机登录 - 登录成功
        eventTokens["login_phone num_success"] = "4f0qi5"
        //邮件登录 - 登录按钮
        eventTokens["login_email_start"] = "ccyu3a"
        //邮件登录 - 登录成功
        eventTokens["login_email_success"] = "4h5m0v"
        //Facebook登录 - 按钮
        eventTokens["login_fb_start"] = "suodqc"
        //Facebook登录 - 成功
        eventTokens["login_fb_success"] = "zehewn"
        //google登录 - 按钮
        eventTokens["login_google_start"] = "uibs4w"
        //google登录 - 成功
        eventTokens["login_google_success"] = "1pqvge"
        //手机注册 - 下一步
        eventTokens["regist_phone num_start"] = "zg5eh9"
        //手机注册 - 成功
        eventTokens["regist_phone num_success"] = "4j1u9f"
        //邮件注册 - 注册按钮
        eventTokens["regist_email_start"] = "bniwy5"
        //邮件注册 - 成功
        eventTokens["regist_email_success"] = "ubwxgd"
    }

    /**
     * Only pause and resume do work; all other lifecycle events are ignored.
     */
    private class AdjustLifecycleCallbacks :Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(p0: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(p0: Activity) {
            Adjust.onResume()
        }

        override fun onActivityCreated(p0: Activity, p1: Bundle?) {
        }

        override fun onActivityDestroyed(p0: Activity) {
        }

        override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
        }

        override fun onActivityStarted(p0: Activity) {
        }

        override fun onActivityStopped(p0: Activity) {
        }
    }
}
