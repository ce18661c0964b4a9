/*
 * Runs the splash screen's startup requests and applies their results. Each fetch method sends one
 * Retrofit request and passes its success or error value to a private helper in the companion
 * object. The A/B test data, tracker limits, AWS identifiers and system config are written to
 * PreferenceStorageUtils, and the limits and config also tune YYTracker and RNUpdateManager. Only
 * fetchConfig touches the activity: each of its outcomes starts MainActivity or WebViewActivity
 * and finishes the given activity. The four requests do not depend on each other, so the shown
 * code imposes no call order among them.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.splash.ISplashPresenter
import club.daltelio.ui.splash.SplashActivity
import club.daltelio.ui.splash.WebViewActivity
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.ui.splash.model.AWSConfigData
import club.daltelio.ui.splash.model.Limit

import com.yy.android.yytracker.YYTracker

class SplashPresenter : ISplashPresenter {
    /**
     * Each fetch method drops the Disposable returned by subscribe, which is what the CheckResult
     * lint check flags, so these requests cannot be cancelled from this class.
     */
    @SuppressLint("CheckResult")
    override fun fetchAbTestData() {
        BaseRetrofit.createService(ISplashService::class.java)
                .getABTestData()
                .subscribe(
                        { cacheAbTestData(it) },
                        { reportError(it) }
                )
    }

    @SuppressLint("CheckResult")
    override fun fetchLimit() {
        // Goes through the secondary Retrofit instance, while the config and AWS requests use
        // getRetrofit and the A/B request uses createService.
        BaseRetrofit.getSecondaryRetrofit()
                .create(ISplashService::class.java)
                .getLimit()
                .subscribe(
                        { saveLimitConfig(it) },
                        { ignoreLimitError(it) }
                )
    }

    @SuppressLint("CheckResult")
    override fun fetchConfig(activity: BaseActivity) {
        // Every path through this request finishes the activity: success with a config, success
        // without one, and failure.
        BaseRetrofit.getRetrofit()
                .create(LoginApi::class.java)
                .getConfig(null)
                .subscribe(
                        { handleConfigResponse(activity, it) },
                        { goToWebViewOnFailure(activity, it) }
                )
    }

    @SuppressLint("CheckResult")
    override fun fetchAwsConfig() {
        BaseRetrofit.getRetrofit()
                .create(ISplashService::class.java)
                .getAWSConfig()
                .subscribe(
                        { saveAwsConfig(it) },
                        { ignoreAwsError(it) }
                )
    }

    companion object {
        /**
         * Serializes the body and compares it with the stored string, so preferences are written
         * only when the A/B data actually changed; a null body leaves the stored value as it is.
         */
        private fun cacheAbTestData(response: BaseResponse<*>) {
            if (response.body != null && !TextUtils.equals(PreferenceStorageUtils.getInstance().abTestData, JsonUtil.getInstance().toJson(response.body))) {
                PreferenceStorageUtils.getInstance().setAbTestData(JsonUtil.getInstance().toJson(response.body))
            }
        }

        /**
         * Only the A/B test request records its failures; the limit and AWS errors go to no-op
         * handlers and are dropped.
         */
        private fun reportError(throwable: Throwable) {
            Crashlytics.recordException(throwable)
        }

        private fun saveLimitConfig(response: BaseResponse<*>?) {
            // The cast to Limit? throws ClassCastException if the body is a non-null object of
            // another type; only a null body or response skips the block.
            val limit = response?.body as Limit?
            if (limit != null) {
                val duration = limit.duration
                val length = limit.length
                // duration becomes both the tracker upload interval in milliseconds and the stored
                // stat duration, length becomes both the retry count and the stored stat length,
                // and ondeidDuration sets only the tracker's cache time.
                YYTracker.instance.setUploadIntervalMillis(duration)
                YYTracker.instance.setRetryCount(length)
                YYTracker.instance.setOneIdCacheTime(limit.ondeidDuration)
                PreferenceStorageUtils.getInstance().setStatDurationConfig(duration)
                PreferenceStorageUtils.getInstance().setStatLengthConfig(length)
            }
        }

        private fun ignoreLimitError(throwable: Throwable) = Unit

        /**
         * The throwable is ignored, so a network error and a parse error both lead to the plain
         * WebViewActivity with no URL extra.
         */
        private fun goToWebViewOnFailure(activity: BaseActivity, throwable: Throwable) {
            ThreadUtils.runOnMainThread { openWebView(activity) }
        }

        private fun openWebView(activity: BaseActivity) {
            val webViewIntent = Intent(activity, WebViewActivity::class.java)
            activity.startActivity(webViewIntent)
            activity.finish()
        }

        /**
         * A non-null config chooses between the update page and MainActivity; a null body or
         * response opens WebViewActivity without a URL.
         */
        private fun handleConfigResponse(activity: BaseActivity, response: BaseResponse<*>?) {
            val config = response?.body as Config?
            if (config != null) {
                val swtich: String? = config.versionUpdate?.android?.swtich
                // Any non-empty switch value selects the update page, not one specific value; null
                // or empty goes straight to MainActivity.
                if (!TextUtils.isEmpty(swtich)) {
                    ThreadUtils.runOnMainThread { openWebViewWithUpdateUrl(activity, response) }
                } else {
                    val mainIntent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(mainIntent)
                    activity.finish()
                }
                // These settings run after navigation has been started in either branch, and the
                // whole config is then stored as JSON.
                RNUpdateManager.setCheckInterval(config.rnUpdateInterval)
                RNUpdateManager.setRetryNum(config.rnUpdateRetryNum)
                PreferenceStorageUtils.getInstance().systemConfig = JsonUtils.toJson(config)
            } else {
                ThreadUtils.runOnMainThread { openWebViewOnEmptyConfig(activity) }
            }
        }

        private fun openWebViewWithUpdateUrl(activity: BaseActivity, response: BaseResponse<*>?) {
            val webViewIntent = Intent(activity, WebViewActivity::class.java)
            // The URL is read again from the response; if it is null, the extra carries null.
            val url: String? = ((response?.body as Config?)?.versionUpdate?.android?.url)
            webViewIntent.putExtra("intent_shopify_url", url)
            activity.startActivity(webViewIntent)
            activity.finish()
        }

        private fun openWebViewOnEmptyConfig(activity: BaseActivity) {
            val webViewIntent = Intent(activity, WebViewActivity::class.java)
            activity.startActivity(webViewIntent)
            activity.finish()
        }

        private fun saveAwsConfig(response: BaseResponse<*>) {
            // Decrypts the string form of the body with a literal key, then parses the plaintext
            // as AWSConfigData; nothing is stored when the parse yields null or has no aws.android
            // section.
            val aes = AESEncryptUtil.decrypt(response.body.toString(), "AES_KEY_PLACEHOLDER")
            val configData: AWSConfigData? = JsonUtil.getInstance().parseJson(aes, AWSConfigData::class.java)
            if (configData?.aws?.android != null) {
                PreferenceStorageUtils.getInstance().identityPoolId = configData.aws.android.identity_pool_id
                PreferenceStorageUtils.getInstance().applicationArn = configData.aws.android.application_arn
            }
        }

        private fun ignoreAwsError(throwable: Throwable) = Unit
    }
}
