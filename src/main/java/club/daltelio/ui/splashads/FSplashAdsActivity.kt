/*
 * Shows a cached full-screen splash ad that arrives through the router intent, counts down on the
 * skip button and then opens MainActivity. The ad image is loaded from disk under a name derived
 * from its URL; if the data or the file is missing, the activity goes straight to MainActivity.
 * Skip, a tap on the image and the end of the countdown all exit. The hasExited flag turns any
 * still-queued countdown tick into a no-op after an exit. Views are looked up through a small
 * cache in findCachedView.
 */
package club.daltelio.ui.splashads

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.yytacker.YYTacker
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.splash.presenter.InitializeContract
import club.daltelio.ui.splash.presenter.InitializePresenter
import club.daltelio.ui.splashads.model.SplashAdsItemData
import club.daltelio.ui.splashads.presenter.SplashAdsPresenter
import club.daltelio.utils.MDFive
import club.daltelio.utils.StorageUtils
import club.daltelio.utils.UriUtils

import java.io.File
import java.util.Hashtable
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

@Router("splash_ads")
@PageId(36)
class FSplashAdsActivity : BaseMVPActivity<InitializeContract.Presenter>(), InitializeContract.View {
    /**
     * Separate from the MVP presenter; used only to preload the next cached ad data.
     */
    private val splashAdsPresenter: SplashAdsPresenter = SplashAdsPresenter()
    private var adsItem: SplashAdsItemData? = null
    /**
     * Set by every exit path before finish, so delayed countdown ticks stop without being
     * cancelled.
     */
    private var hasExited: Boolean = false

    override fun handleRouterIntent() {
        super.handleRouterIntent()
        // A missing extra, or one of another type, skips the ad. Preloading runs after
        // showSplashAd even if that call has already sent the user to MainActivity.
        val obj = intent.getSerializableExtra("data")
        if (obj is SplashAdsItemData) {
            adsItem = obj
            showSplashAd(obj)
            splashAdsPresenter.preload(splashAdsPresenter.readCachedData())
        } else {
            goToMainAndFinish()
        }
    }

    override fun onPostInit() {
        super.onPostInit()
        setStatusBarCompatEnabled(false)
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        (findCachedView(R.id.container) as RelativeLayout).setTag(R.id.module_id, 1)
    }

    override fun shouldRouteBackOnFinish(): Boolean = false

    @OnClick(R.id.skip)
    fun onClickSkipBtn() {
        StatAddEventUtil.reportEvent(findCachedView(R.id.skip) as TextView, 1, this)
        goToMainAndFinish()
    }

    @OnClick(R.id.splash_ads_image)
    fun onClickSplashAdsImage() {
        // An ad without a jump URL behaves like skip. Otherwise the click is tracked and the URL
        // is opened, and this activity finishes without starting MainActivity.
        if (TextUtils.isEmpty(adsItem?.jumpUrl)) {
            goToMainAndFinish()
            return
        }
        val params = Hashtable<String, String?>()
        params["jump"] = adsItem?.jumpUrl
        YYTacker.trackEvent("click", "36.1.2", params, this)
        hasExited = true
        UriUtils.openUrl(this, adsItem?.jumpUrl)
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash_ads
    }

    override fun shouldUseStatusBarCompat(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android accepts window feature requests only before content is added, so this call comes
        // before super.onCreate.
        requestNoTitleFullscreen()
        super.onCreate(savedInstanceState)
        hideNavigationBar()
        presenter.initialize(this)
    }

    /**
     * Each tick schedules the next one a second later on the main thread, which forms a
     * self-rescheduling chain rather than a timer.
     */
    private fun startCountdown(content: String, remainingSeconds: Int) {
        ThreadUtils.runOnMainThreadDelayed({ updateCountdown(this, remainingSeconds, content) }, 1000, TimeUnit.MILLISECONDS)
    }

    private fun goToMainAndFinish() {
        MainActivity.start(this)
        hasExited = true
        finish()
    }

    private fun showSplashAd(itemData: SplashAdsItemData) {
        val cacheFilePath: String? = StorageUtils.getAdsPath(FFApplication.instance)
        // The cached image's file name is the MD5 of its URL, appended directly to the ads path.
        // The !! throws if md5ForString returns null.
        val adsImageFileName: String = MDFive.md5ForString(itemData.imageUrl)!!
        val adsFile = File(cacheFilePath + adsImageFileName)
        if (adsFile.exists()) {
            val adsBitmap = BitmapFactory.decodeFile(adsFile.absolutePath)
            (findCachedView(R.id.splash_ads_image) as ImageView).setImageBitmap(adsBitmap)
            val skipTextView = findCachedView(R.id.skip) as TextView
            // The label is captured before the number is appended, so each tick writes "<label> n"
            // instead of stacking numbers.
            val skipText = skipTextView.text.toString()
            (findCachedView(R.id.skip) as TextView).text = String.format("%s %d", skipText, itemData.showSeconds)
            // Trace with showSeconds = 3: the button shows 3, then ticks show 2 and 1 a second
            // apart, and the tick after that, with i = 0, exits. The ad stays on screen for about
            // showSeconds seconds.
            startCountdown(skipText, itemData.showSeconds - 1)
            performanceRecorder.stop()
        } else {
            goToMainAndFinish()
        }
    }

    override fun createPresenter(): InitializeContract.Presenter {
        return InitializePresenter(this)
    }

    private val cachedViews: MutableMap<Int, View?> = LinkedHashMap()

    companion object {
        // When i drops below 1, the method exits and still writes "<label> 0" to the button;
        // otherwise it schedules i - 1 and shows i.
        private fun updateCountdown(activity: FSplashAdsActivity, i: Int, content: String) {
            if (activity.hasExited) {
                return
            }
            if (i < 1) {
                activity.goToMainAndFinish()
            } else {
                activity.startCountdown(content, i - 1)
            }
            val skip: TextView = activity.findCachedView(R.id.skip) as TextView
            skip.text = String.format("%s %d", content, i)
        }
    }

    /**
     * Only non-null findViewById results are cached, so an id that is not found is looked up again
     * on the next call.
     */
    fun findCachedView(resId: Int): View? {
        var view = cachedViews[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                cachedViews[resId] = view
            } else {
                view = null
            }
        }
        return view
    }
}
