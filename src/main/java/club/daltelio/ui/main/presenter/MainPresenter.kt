/*
 * Drives the main screen: each check method sends one Retrofit request, and its success or error
 * callback passes the result, or a null or zero fallback, to the view. Two timestamps limit the
 * version-config check to once a minute and the A/B-test refresh to once every five minutes. A
 * Handler-backed tap counter goes up in releaseRequests and is cleared by a delayed RESET message.
 * Enough taps open the debug panel, either directly or after a password dialog.
 */
package club.daltelio.ui.main.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log

import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.debug.DebugPanelActivity
import club.daltelio.ui.debug.DebugVerifyDialogUtils
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.VersionUpdate
import club.daltelio.ui.main.MainContract
import club.daltelio.ui.main.dataservice.IMainService
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.events.UpdateTabbarEvent

import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.library.kit.util.toast.T

import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class MainPresenter constructor(view: MainContract.View) : BasePresenter<MainContract.View>(view),
        MainContract.Presenter {

    /**
     * Wall-clock millis of the last accepted version-config and A/B-test requests; the starting
     * value of zero lets the first call of each pass its throttle.
     */
    private var lastConfigCheckTime: Long = 0
    private var lastAbTestRefreshTime: Long = 0

    /**
     * The callback clears mCheckCount when a RESET message arrives, and returning false lets the
     * Handler's own handleMessage run too.
     */
    private val mHandler: Handler
    private var mCheckCount: Int = 0
    private val RESET_DELAY_TIME: Long = 3000
    private val RESET = 100

    init {
        mHandler = Handler(Handler.Callback { msg ->
            when (msg.what) {
                RESET -> mCheckCount = 0
            }
            false
        })
    }

    // Counts rapid repeated taps; the counter is reset once no tap follows within RESET_DELAY_TIME.
    override fun releaseRequests() {
        // Removing the pending RESET first restarts the 3000 ms window on every tap. Taps 1 s
        // apart keep adding up, while a 3 s pause delivers RESET and counting starts again from
        // zero.
        mHandler.removeCallbacksAndMessages(null)
        mCheckCount++
        maybeOpenDebugPanel()
        mHandler.sendEmptyMessageDelayed(RESET, RESET_DELAY_TIME)
    }

    @SuppressLint("CheckResult")
    override fun checkSupportMsg(businessKey: String) {
        // The error path sends null so the view drops the dot instead of keeping an old value.
        BaseRetrofit.getRetrofit().create(IMainService::class.java).checkSupportMsg(businessKey)
                .subscribe({
                    view?.updateAccountDot(it.body)
                }, {
                    if (view != null) {
                        Log.e("errorMsg", it.message ?: "")
                        view?.updateAccountDot(null)
                    }
                })
    }

    @SuppressLint("CheckResult")
    override fun checkUserHasGift() {
        BaseRetrofit.getRetrofit().create(IMainService::class.java).checkUserHasGift()
                .subscribe({
                    // Failed requests and bodies that are not successful are ignored, so no gift
                    // is shown.
                    if (view != null && it.isSuccess) {
                        view?.showFreeGift(it.body)
                    }
                }, {
                })
    }

    @SuppressLint("CheckResult")
    override fun checkSupportLink(link: String?) {
        val time = System.currentTimeMillis()
        // A call within 60 000 ms of the last accepted one returns with no request. Calls at 0 s
        // and 45 s send one request, and a call at 61 s sends another. The time is stored before
        // the request, so a failure still blocks retries for a minute.
        if (time - lastConfigCheckTime < 60 * 1000) {
            return
        }
        lastConfigCheckTime = System.currentTimeMillis()
        BaseRetrofit.getRetrofit().create(LoginApi::class.java).getConfig("versionUpdate")
                .subscribe({
                    val versionUpdate: VersionUpdate? = it.body.versionUpdate
                    val android = versionUpdate?.android
                    // Only the android block is used. A missing block and a failed request both
                    // reach showErrorDialog(null, null).
                    android?.let {
                        view?.showErrorDialog(it.softUpdate, it.forceUpdate)
                    } ?: kotlin.run {
                        view?.showErrorDialog(null, null)
                    }
                }, {
                    view?.showErrorDialog(null, null)
                })
    }

    @SuppressLint("CheckResult")
    override fun getAccountDotInfo() {
        BaseRetrofit.getRetrofit().create(IMainService::class.java).getAccountDotInfo()
                .subscribe({
                    view?.showAccountDot(it.body)
                }, {
                    view?.showAccountDot(null)
                })
    }

    @SuppressLint("CheckResult")
    override fun getCartCount() {
        try {
            // This try catches only what is thrown synchronously while the service is built or the
            // subscription is made.
            BaseRetrofit.getRetrofit().create(IMainService::class.java).getCartCount()
                    .subscribe({
                        if (it != null) {
                            var nberOfPendingCarts = 0
                            try {
                                // A cartCount that is not an integer, such as "abc" or null,
                                // leaves the count at 0.
                                val temp = Integer.parseInt(it.body.cartCount)
                                nberOfPendingCarts = temp
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            view?.showCartCount(nberOfPendingCarts)
                        } else {
                            view?.showCartCount(0)
                        }
                    }, {
                        view?.showCartCount(0)
                    })
        } catch (e: Exception) {
            e.logException()
        }
    }

    @SuppressLint("CheckResult")
    override fun checkSupportUrl(requestUrl: String) {
        // The URL goes in a map as its single requestUri entry. Failures are ignored, so the view
        // gets no message.
        BaseRetrofit.getRetrofit().create(IMainService::class.java).getRealUrl(ArrayMap<String, String>().apply {
            put("requestUri", requestUrl)
        }).subscribe({
            view?.showSupportMessage(it.body.realUrl)
        }, {

        })

    }

    override fun refreshUserState() {
        val now = System.currentTimeMillis()
        // Runs at most once per 300 000 ms, and the time is stored before the request is sent.
        if (now - lastAbTestRefreshTime > 5 * 60 * 1000) {
            lastAbTestRefreshTime = System.currentTimeMillis()
            BaseRetrofit.createService(ISplashService::class.java)
                    .getABTestData()
                    .map { it.body }
                    .observeOn(Schedulers.io())
                    .safeSubscribe(object: ValueObserver<ABTestData>() {

                        override fun doOnNext(data: ABTestData?) {
                            // The new data is turned into JSON and compared with the stored
                            // string. Only a change is saved and posts UpdateTabbarEvent, so
                            // identical refreshes leave the tab bar alone.
                            if (data != null && !TextUtils.equals(PreferenceStorageUtils.getInstance().abTestData, JsonUtil.getInstance().toJson(data))) {
                                PreferenceStorageUtils.getInstance().abTestData = JsonUtil.getInstance().toJson(data)
                                EventBus.getDefault().post(UpdateTabbarEvent())
                            }
                        }
                    })
        }
    }

    private fun openDebugPanel() {
        // When global debug is on, this only shows a toast. A stored debug state opens
        // DebugPanelActivity straight away; otherwise the password dialog opens it once the
        // password is verified.
        if (AppManager.isDebugEnabled()) {
            T.show("请使用界面上的浮动锤子图标进入debug面板")
        } else {
            if (PreferenceStorageUtils.getInstance().isDebugState) {
                view.context.startActivity(Intent(view.context, DebugPanelActivity::class.java))
            } else {
                DebugVerifyDialogUtils().show(view?.context as BaseActivity, object : DebugVerifyDialogUtils.DebugVerifyInterface{
                    override fun onCancelled() {

                    }

                    override fun onPasswordVerified() {
                        view.context.startActivity(Intent(view.context, DebugPanelActivity::class.java))
                    }

                })
            }
        }
    }

    // Fewer taps are needed once debugging is already enabled.
    private fun maybeOpenDebugPanel() {
        // With neither flag set, the 30th tap without a 3 s pause opens the panel and resets the
        // count; with either flag set, the 5th tap does.
        val timeToOpen = if (!AppManager.isDebugEnabled() && !PreferenceStorageUtils.getInstance().isDebugState) {
            30
        } else {
            5
        }
        if (mCheckCount >= timeToOpen) {
            mCheckCount = 0
            openDebugPanel()
        }
    }
}
