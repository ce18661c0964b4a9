/*
 * Hosts the app's main tabbed screen. A bottom tab bar drives selectTab, which creates each tab's
 * fragment on its first visit (most are React Native pages), keeps the fragments in one list, and
 * swaps the visible one between two containers inside a single fragment transaction. Lifecycle
 * callbacks ask a presenter for cart count, account dots, gift and support data, and the presenter
 * answers through the view methods that update badges and popups. Push setup runs in stages: a
 * Firebase token is stored, mirrored into cookies and registered as an SNS platform endpoint on a
 * background thread, and a local broadcast then re-syncs the stored token. EventBus events for
 * country, language, tab bar and cart changes arrive on the main thread, and some of them restart
 * the activity with the current tab kept.
 */
package club.daltelio.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.annotation.IdRes
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.pendingIntentStarted
import club.daltelio.baselibrary.pendingLoginIntent
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.PagePerformanceRecorder
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.DeviceUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.yytacker.YYTacker
import club.daltelio.events.RefreshAccountDot
import club.daltelio.events.RefreshPopu
import club.daltelio.events.RefreshSupportMsgTips
import club.daltelio.events.SelectCountryEvent
import club.daltelio.events.SelectedLanguageEvent
import club.daltelio.events.UpdateCartCountEvent
import club.daltelio.events.UpdateTabbarEvent
import club.daltelio.events.setTabBarEvent
import club.daltelio.http.NetworkStateReceiver
import club.daltelio.rn.RNFragment
import club.daltelio.rn.modules.AccountModule
import club.daltelio.rn.update.RNBundleManager
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.categories.CategoriesFragment
import club.daltelio.ui.home.DeferredAppLinkManager
import club.daltelio.ui.main.model.AccountDotInfo
import club.daltelio.ui.main.model.FreeGiftShowData
import club.daltelio.ui.main.popups.CartFreeGiftPopupWindow
import club.daltelio.ui.main.presenter.MainPresenter
import club.daltelio.ui.privacy.PrivacyActivity
import club.daltelio.ui.sns.index.fragments.SnsListFragment
import club.daltelio.ui.splash.splashShown
import club.daltelio.ui.splashads.presenter.SplashAdsPresenter
import club.daltelio.ui.versionupdate.VersionUpdateUtils
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.ui.web.WebPreFetcher
import club.daltelio.utils.HWHelper
import club.daltelio.utils.UriUtils
import club.daltelio.widget.ClubMenuLinearLayout
import club.daltelio.widget.SplashDialog
import club.daltelio.widget.SplashDialogDismissListener

import com.adjust.sdk.Adjust
import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.blankj.utilcode.util.ActivityUtils
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Hashtable
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页，主tab 合并RN页
 */
@Router("/main")
@PageId(1)
class MainActivity : BaseMVPActivity<MainContract.Presenter>(), MainContract.View {
    /**
     * Static state and helpers. Each helper takes the activity as a parameter, because the
     * instance methods call them from posted, delayed or background lambdas.
     */
    companion object {
        /**
         * Splash dialog shared across instances. initView creates it only when splashShown is set,
         * and both showSplashThenPrivacy and onResume attach dismiss listeners to it while the
         * splash is showing.
         */
        var splashDialog: SplashDialog? = null
        /**
         * URL waiting for a support check. flushPendingUrl hands it to the presenter and clears
         * it, and runs from initView and onNewIntent. An empty string means nothing is pending.
         */
        var pendingUrl: String = ""

        /**
         * Runs from a decor-view post in scheduleFragmentResume, so the status bar reset happens
         * after the current layout pass. Failures are recorded instead of being thrown.
         */
        private fun resumeCurrentFragment(activity: MainActivity) {
            try {
                activity.currentFragment?.setStatusBarWhite()
            } catch (e: Exception) {
                e.recordError()
            }
        }

        /**
         * Called on a background thread by handleIntentUrl. It switches back to the main thread
         * for the open, because openWebUrl may select a tab and start an activity. Nothing happens
         * when both the url and url_suffix extras are empty.
         */
        private fun processIntentUrls(intent: Intent, activity: MainActivity) {
            val url = intent.getStringExtra("url")
            val suffix = intent.getStringExtra("url_suffix")
            if (StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(suffix)) {
                ThreadUtils.runOnMainThread { activity.openWebUrl(url, suffix) }
            }
        }

        /**
         * Completion handler for the token request made in initData. Failed tasks and empty tokens
         * are dropped without notice. A usable token is saved first so that registerPushEndpoint
         * can read it later, and is then passed to onPushTokenReceived.
         */
        private fun onPushTokenComplete(activity: MainActivity, task: Task<String>) {
            if (!task.isSuccessful) {
                return
            }
            val token = task.result
            if (!TextUtils.isEmpty(token)) {
                PreferenceStorageUtils.getInstance().setPushToken(token)
                activity.onPushTokenReceived(token)
            }
        }

        /**
         * Runs on a background thread from onCreate. It refreshes cookies, logs whether
         * notifications are enabled as state 1 or 0, reports build info and clears the
         * first-install flag. Last, it registers the SNS endpoint with whatever push token an
         * earlier completion stored. onPushTokenReceived registers again with a fresh token.
         */
        private fun reportNotificationState(activity: MainActivity) {
            activity.syncCookies()
            // areNotificationsEnabled reflects the app-level notification switch in system
            // settings, which is why it is read on every creation instead of being cached.
            val enabled = NotificationManagerCompat.from(activity.context).areNotificationsEnabled()
            val state = if (enabled) 1 else 0
            val params = Hashtable<String, Any?>().apply {
                put("state", state)
            }
            YYTacker.logEvent("notice_switch", "", params, activity)
            StatAddEventUtil.reportBuildInfo()
            PreferenceStorageUtils.getInstance().setFirstInstall(false)
            activity.registerPushEndpoint()
        }

        /**
         * Runs 2200 ms after initView. If the splash dialog is still showing, the privacy check
         * moves into a dismiss listener constructed with 1000L. Otherwise the check runs at once.
         */
        private fun showSplashThenPrivacy(activity: MainActivity) {
            if (SplashDialog.isSplashShowing()) {
                splashDialog?.addDismissListener(SplashDialogDismissListener({ dialog ->
                    openPrivacyOnDismiss(activity, dialog)
                }, 1000L))
            } else {
                PrivacyActivity.checkPrivacy(activity)
            }
        }

        /**
         * Dismiss callback for the deferred privacy check; the dialog argument is ignored.
         */
        private fun openPrivacyOnDismiss(activity: MainActivity, dialog: DialogInterface?) {
            PrivacyActivity.checkPrivacy(activity)
        }

        /**
         * Dismiss callback registered in onResume, so a pending login route starts only after the
         * splash has closed.
         */
        private fun onSplashDismissed(activity: MainActivity, dialog: DialogInterface?) {
            activity.launchPendingRoute()
        }

        /**
         * Handles the instance-ID fetch started by syncCookies. On success with a non-empty token,
         * the token is written into cookies and saved as the push token, replacing any token a
         * Firebase messaging completion saved earlier.
         */
        private fun onInstanceIdComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful) {
                return
            }
            val result = task.result
            val token = result?.token
            if (!TextUtils.isEmpty(token)) {
                CookieHelper.syncDeviceToken(token)
                PreferenceStorageUtils.getInstance().setPushToken(token)
            }
        }

        /**
         * Launches the main screen. A context that is not an activity needs
         * FLAG_ACTIVITY_NEW_TASK, because Android rejects starting an activity from outside an
         * activity task without it.
         */
        fun start(context: Context) {
            val homeIntent = Intent().apply {
                setClass(context, MainActivity::class.java)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(homeIntent)
        }

    }


    /**
     * Tab most recently chosen through selectTab. restartActivity writes its name into the intent
     * as select_tab, so a restart reopens the same tab.
     */
    private var currentTab: MainPageTab? = null
    /**
     * True until the first onStart has run. shouldTrackPageStart uses it to skip tracking that
     * initial start.
     */
    private var firstStart: Boolean = true

    /**
     * Filled from router parameters, bound again in onNewIntent, and parsed into currentTab.
     * Defaults to the Home tab name.
     */
    @RouterParam
    @JvmField
    var initialTab: String? = MainPageTab.Home.tabName

    /**
     * Each tab fragment is created once in lazyInitFragment and reused afterwards. Null means that
     * tab has not been visited yet.
     */
    private var homeFragment: BaseFragment? = null
    private var categoryFragment: BaseFragment? = null
    private var cartFragment: BaseFragment? = null
    private var accountFragment: BaseFragment? = null
    private var socialFragment: SnsListFragment? = null
    private var unbeatenFragment: RNFragment? = null
    private var videoFragment: BaseFragment? = null
    /**
     * Every created tab fragment, in creation order. showFragment walks this list to handle every
     * fragment except the one being shown.
     */
    private val fragments: ArrayList<BaseFragment> = ArrayList()
    /**
     * Fragment most recently shown, set by the showFragment override. Statistics, titles, trace
     * info and activity results are forwarded to it.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Time of the previous back press in milliseconds, used for the three-second double-press
     * exit.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Numeric index of the visible tab, set in showTab: 0 Home, 1 Category, 2 Cart, 3 Account, 4
     * Social, 5 Unbeaten, 6 Video. Pending login routes launch only at index 0.
     */
    private var currentTabIndex: Int = 0
    /**
     * True between onResume and onPause. Cart-count events are ignored while it is false.
     */
    private var resumed: Boolean = false

    /**
     * Content of the latest RefreshPopu event. launchPendingRoute compares it with one fixed value
     * to decide whether the login intent is limited to a single start.
     */
    private var pendingRoute: String? = ""

    /**
     * Set in registerLocalReceiver during initData and released in onDestroy, which asserts that
     * both the manager and myReceiver are non-null.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var myReceiver: MyBroadcastReceiver? = null
    private var networkReceiver: NetworkStateReceiver? = null
    /**
     * Kept in a field so that a click on the cart tab can dismiss the popup.
     */
    private var freeGiftPopup: CartFreeGiftPopupWindow? = null

    /**
     * A second back press within 3000 ms of the previous one finishes every activity and ends the
     * process. Otherwise the time is recorded and a hint toast appears. Example: presses at 10000
     * and 12500 differ by 2500, so the app exits; presses at 10000 and 14000 differ by 4000, so
     * the second press only restarts the window.
     */
    private fun handleBackPress() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressTime <= 3000L) {
            ActivityUtils.finishAllActivities()
            System.exit(0)
        } else {
            lastBackPressTime = now
            val tip = resources.getString(R.string.click_again_to_exit)
            ToastUtils.showText(tip)
        }
    }

    /**
     * In the same transaction, every other listed fragment is passed to attachFragment before the
     * target is shown. Home has its own container, so the visibility of the two containers is
     * flipped to keep only one visible. indexOf returns -1 for a null or unlisted fragment, and
     * then every listed fragment is passed to attachFragment.
     */
    private fun showFragment(fragment: BaseFragment?, transaction: FragmentTransaction, bundle: Bundle?) {
        val showIndex = fragments.indexOf(fragment)
        (0 until fragments.size)
                .filter { showIndex != it }
                .forEach { attachFragment(transaction, ListUtils.getItem(fragments, it)) }
        if (fragment == homeFragment) {
            main_container_temp.visibility = View.VISIBLE
            main_container.visibility = View.GONE
            showFragment(transaction, fragment, bundle, com.ixrera.R.id.main_container_temp)
        } else {
            main_container_temp.visibility = View.GONE
            main_container.visibility = View.VISIBLE
            showFragment(transaction, fragment, bundle, com.ixrera.R.id.main_container)
        }
    }

    /**
     * Unregisters only when a receiver exists; registerNetworkReceiver creates one before
     * registering it.
     */
    private fun unregisterNetworkReceiver() {
        networkReceiver?.let {
            unregisterReceiver(it)
        }
    }

    /**
     * Returns early when the tab bar already shows this tab as selected, so repeated clicks do not
     * build a new transaction. currentTab changes only after that check. A null tab bar does not
     * stop the switch.
     */
    private fun selectTab(tab: MainPageTab?) {
        if (main_tab_list?.isTabSelected(tab) == true) {
            return
        }
        currentTab = tab
        main_tab_list?.setSelectMenu(tab)
        showTab(tab)
    }

    /**
     * Runs when an activity result comes back without data while the cart fragment is visible.
     * With currentTabIndex 1 it reselects Category and resets the cart badge to no dot and count
     * 0. Any other index returns to Home.
     */
    private fun selectDefaultTab() {
        if (!isAlive) {
            return
        }
        //英国站首页为RN页，在其他Tab唤起登录后回到该Tab
        if (currentTabIndex == 1) {
            selectTab(MainPageTab.Category)
            selectTabWithBadge(MainPageTab.Cart, false, 0)
        } else {
            selectTab(MainPageTab.Home)
        }
    }

    /**
     * Posts the status bar reset onto the decor view so it runs after pending layout. It is
     * skipped when the activity has no window yet.
     */
    private fun scheduleFragmentResume() {
        if (window == null) {
            return
        }
        try {
            val activity = this
            window.decorView.post { resumeCurrentFragment(activity) }
        } catch (e: Exception) {
            Crashlytics.recordException(e)
        }
    }

    /**
     * Asks the presenter about a gift only until a gift popup has been shown. The popup callback
     * in showFreeGift sets the flag, and resetGiftFlag clears it on each onCreate.
     */
    private fun checkUserGift() {
        if (!PreferenceStorageUtils.getInstance().getCartFreeGiftStatus()) {
            presenter.checkUserHasGift()
        }
    }

    /**
     * Builds the URL for the web page activity. An empty url with a suffix falls back to the
     * product list URL. The suffix is joined with '?' when the URL has no query yet, or with '&'
     * when it does. Example: an empty url with suffix 'a=1' gives productListUrl + '&a=1', because
     * that URL already holds '?categoryId=0'. Home is selected first if it has never been created.
     */
    private fun openWebUrl(url: String?, urlSuffix: String?) {
        if (homeFragment == null) {
            selectTab(MainPageTab.Home)
        }
        var targetUrl = url.orEmpty()
        if (!TextUtils.isEmpty(targetUrl) || !TextUtils.isEmpty(urlSuffix)) {
            if (TextUtils.isEmpty(targetUrl)) {
                targetUrl = productListUrl
            }
            if (!TextUtils.isEmpty(urlSuffix)) {
                // The contains check looks at the whole string, so a '?' anywhere, including in a
                // fragment, leads to '&'.
                targetUrl = if (!targetUrl.contains("?")) "$targetUrl?$urlSuffix" else "$targetUrl&$urlSuffix"
            }
            if (targetUrl.isNotEmpty()) {
                CommonWebPageActivity.start(this, targetUrl)
            }
        }
    }

    /**
     * Reads the extras off the main thread; processIntentUrls posts the actual open back to the
     * main thread.
     */
    private fun handleIntentUrl(intent: Intent) {
        val activity = this
        ThreadUtils.runOnBackgroundThread {
            processIntentUrls(intent, activity)
        }
    }

    /**
     * Compares against currentTab, not the tab bar's own selection state that selectTab checks.
     */
    private fun isSelectedTab(tab: MainPageTab): Boolean = currentTab == tab

    /**
     * Presenter callback that passes the version and content on to the version-update check.
     */
    override fun showErrorDialog(version: String?, content: String?) {
        VersionUpdateUtils.checkVersion(version, content, this)
    }

    override fun createPresenter(): MainContract.Presenter = MainPresenter(this)

    /**
     * Status bar colour is set through the current fragment's setStatusBarWhite in
     * resumeCurrentFragment.
     */
    override fun applyStatusBarColor() {
        //do nothing
    }

    override fun getLayoutResId() = R.layout.activity_main
    /**
     * Starts the splash ad load once the base creation work is done.
     */
    @SuppressLint("CheckResult")
    override fun onAfterCreate() {
        super.onAfterCreate()

        loadSplashAds()
    }

    /**
     * Clears pendingUrl after handing it to the presenter, so each queued URL is checked at most
     * once.
     */
    fun flushPendingUrl() {
        if (pendingUrl.isNotEmpty()) {
            presenter.checkSupportUrl(pendingUrl)
            pendingUrl = ""
        }
    }

    /**
     * The result arrives through showCartCount.
     */
    private fun refreshCartCount() {
        presenter.getCartCount()
    }

    /**
     * Builds the Unbeaten tab's arguments from the A/B URL: the full URL under 'url' and each
     * query parameter under 'params'. 'from' is set to 'tab' in every case. Example: a URL with
     * the query id=5&s=a gives params {id: '5', s: 'a'}. An empty A/B URL leaves only 'from'.
     */
    private fun buildTabBundle(): Bundle {
        val data = Bundle()
        if (ABTest.getUnbeatenUrl() != "") {
            val uri = Uri.parse(ABTest.getUnbeatenUrl())
            val queryParams = uri.queryParameterNames
            val params = Bundle()
            for (key in queryParams) {
                params.putString(key, uri.getQueryParameter(key))
            }
            data.putString("url", uri.toString())
            data.putBundle("params", params)
        }
        data.putString("from", "tab")
        return data
    }

    /**
     * Runs reportNotificationState off the main thread, because its SNS registration makes a
     * blocking network call.
     */
    private fun initNotificationState() {
        val activity = this
        ThreadUtils.runOnBackgroundThread {
            reportNotificationState(activity)
        }
    }

    /**
     * The local receiver is registered before the token request starts, so the endpoint-update
     * broadcast, sent after the asynchronous registration, always has a listener.
     */
    override fun initData() {
        super.initData()
        currentTab = MainPageTab.parse(initialTab)
        registerLocalReceiver()
        val activity = this
        FirebaseMessaging.getInstance().token.addOnCompleteListener { onPushTokenComplete(activity, it) }
    }

    override fun showLoadingState() {
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Connects tab bar clicks to selectTab and click logging, then selects the initial tab and
     * shows the splash dialog once if splashShown was set. It then handles URL extras and deferred
     * app links, and schedules the privacy check for 2200 ms later.
     */
    override fun initView() {
        flushPendingUrl()
        main_tab_list?.refresh()
        main_tab_list?.setListener(object : ClubMenuLinearLayout.ClubMenuListener {
            override fun onCartClick() {
                selectTab(MainPageTab.Cart)
                val params = Hashtable<String, Any?>().apply {
                    put("b", "cart")
                }
                YYTacker.logEvent("click", "1.6.4", params, this@MainActivity)
                freeGiftPopup?.dismiss()
            }

            override fun onAccountClick() {
                val params = Hashtable<String, Any?>().apply {
                    put("b", "account")
                }
                YYTacker.logEvent("click", "1.6.5", params, this@MainActivity)
                selectTab(MainPageTab.Account)
            }

            override fun onVideoClick() {
                val params = Hashtable<String, Any?>().apply {
                    put("b", "video")
                }
                YYTacker.logEvent("click", "1.6.7", params, this@MainActivity)
                selectTab(MainPageTab.Video)
            }

            override fun onCategoriesClick() {
                val params = Hashtable<String, Any?>().apply {
                    put("b", "categories")
                }
                YYTacker.logEvent("click", "1.6.2", params, this@MainActivity)
                selectTab(MainPageTab.Category)
            }

            // Cancels outstanding presenter requests. Even when Home is already selected, it emits
            // COMPONENT_TABBAR_SELECTED to JavaScript once the bundle is ready, with the root view
            // id as rootTag. homeFragment is only ever created as an RNFragment in
            // lazyInitFragment.
            override fun onHomeClick() {
                presenter.releaseRequests()
                val params = Hashtable<String, Any?>().apply {
                    put("b", "home")
                }
                YYTacker.logEvent("click", "1.6.1", params, this@MainActivity)
                if (!isSelectedTab(MainPageTab.Home)) {
                    selectTab(MainPageTab.Home)
                }
                val tabMap = WritableNativeMap()
                (homeFragment as RNFragment).rootView?.let {
                    tabMap.putInt("rootTag", it.id)
                }
                // 通知RN首页tab被点击
                RNBundleManager.runWhenReady {
                    val reactContext = FFApplication.getInstance().reactNativeHost.reactInstanceManager.currentReactContext
                    reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            ?.emit("COMPONENT_TABBAR_SELECTED", tabMap)
                }
            }

            // Unlike the other tabs, this opens the A/B Unbeaten URL as a link instead of
            // switching fragments.
            override fun onLowestPriceClick() {
                val params = Hashtable<String, Any?>().apply {
                    put("b", "unbeaten")
                }
                YYTacker.logEvent("click", "1.6.6", params, this@MainActivity)
                UriUtils.openUrl(this@MainActivity, ABTest.getUnbeatenUrl())
            }
        })
        selectTab(currentTab)
        // splashShown is reset here, so the splash dialog shows once each time the flag is set.
        if (splashShown) {
            splashShown = false
            splashDialog = SplashDialog()
            SplashDialog.setSplashShowing(true)
            splashDialog?.show(supportFragmentManager, "SplashDialog")
        }
        handleIntentUrl(intent)
        DeferredAppLinkManager(this).handleAppLink(this)
        val activity = this
        ThreadUtils.runOnMainThreadDelayed({ showSplashThenPrivacy(activity) }, 2200L, TimeUnit.MILLISECONDS)
    }

    /**
     * Creates a tab's fragment on its first visit only, appends it to fragments and logs a page
     * view. The source URL is the url extra. It falls back to router_page_url when url is missing,
     * empty or the literal text 'null'. Each tab passes its own key to buildFragmentArgs, which
     * builds arguments only from URLs marked with the matching select_tab value.
     */
    private fun lazyInitFragment(tab: MainPageTab) {
        val url = intent.getStringExtra("url").let {
            if (it.isNullOrEmpty() || TextUtils.equals(it, "null")) {
                intent.getStringExtra("router_page_url")
            } else it
        }
        if (AppManager.isDebugEnabled()) {
            Log.i("xrnf", "lazyInitFragment main url = $url")
        }
        when (tab) {
            MainPageTab.Home -> {
                if (homeFragment == null) {
                    val homeArgs = buildFragmentArgs("home", url)
                    // 如果是预期的 deeplink, 把参数也传给RN的Home
                    if (DeferredAppLinkManager.getPendingAppLink() != null && homeArgs != null) {
                        homeArgs.putString("url", DeferredAppLinkManager.getPendingAppLink().toString())
                    }
                    homeFragment = RNFragment.newInstance("Home", homeArgs)
                    fragments.add(homeFragment!!)
                    sendPageView("Home", "")
                }
            }
            MainPageTab.Category -> {
                if (categoryFragment == null) {
                    val cartArgs = buildFragmentArgs("category", url)
                    // Category is a React Native page or the native CategoriesFragment depending
                    // on ABTest.isRnPage, and only the React Native variant receives the
                    // arguments.
                    categoryFragment = if (ABTest.isRnPage()) {
                        RNFragment.newInstance("Category", cartArgs)
                    } else {
                        CategoriesFragment()
                    }
                    fragments.add(categoryFragment!!)
                    sendPageView("Category", "")
                }
            }
            MainPageTab.Cart -> {
                if (cartFragment == null) {
                    // Cart always gets a bundle, so 'from' = 'tab' can be added even when there
                    // are no URL arguments.
                    val cartArgs = buildFragmentArgs("cart", url) ?: Bundle()
                    cartArgs.putString("from", "tab")
                    cartFragment = RNFragment.newInstance("Cart", cartArgs)
                    fragments.add(cartFragment!!)
                    sendPageView("Cart", "")
                }
            }
            MainPageTab.Account -> {
                if (accountFragment == null) {
                    val userArgs = buildFragmentArgs("account", url)
                    accountFragment = RNFragment.newInstance("UserCenter", userArgs)
                    fragments.add(accountFragment!!)
                    sendPageView("Account", "")
                }
            }
            MainPageTab.Social -> {
                if (socialFragment == null) {
                    socialFragment = SnsListFragment()
                    fragments.add(socialFragment!!)
                    sendPageView("Social", "")
                }
            }
            MainPageTab.Unbeaten -> {
                if (unbeatenFragment == null) {
                    unbeatenFragment = RNFragment.newInstance("Act", buildTabBundle())
                    fragments.add(unbeatenFragment!!)
                    sendPageView("Unbeaten", "")
                }
            }
            MainPageTab.Video -> {
                // Video always gets a bundle carrying from = tab and barStyle = light-content for
                // the LiveVideo page, with arguments built under the 'account' key.
                if (videoFragment == null) {
                    val cartArgs = buildFragmentArgs("account", url)
                            ?: Bundle()
                    cartArgs.putString("from", "tab")
                    cartArgs.putString("barStyle", "light-content")
                    videoFragment = RNFragment.newInstance("LiveVideo", cartArgs)
                    fragments.add(videoFragment!!)
                    sendPageView("Video", "")
                }
            }
        }
    }

    /**
     * When the user is logged out and the React Native bundle is ready, emits LOG_OUT to
     * JavaScript. It is called on every resume, so the event repeats on each resume while logged
     * out.
     */
    private fun notifyLogout() {
        if (!LoginHelper.isLoggedIn()) {
            if (RNBundleManager.isReady) {
                val reactContext = FFApplication.getInstance().reactNativeHost.reactInstanceManager.currentReactContext
                if (reactContext != null) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("LOG_OUT", null)
                }
            }
        }
    }

    /**
     * Returns the arguments for a React Native tab. Only Home reads an initialProperties bundle
     * from the intent. Otherwise, a non-empty URL containing select_tab=<tab> becomes a bundle
     * holding the URL and its query parameters under 'params'. Any bundle without a url gets the
     * given one. Example: tab 'cart' with a URL ending '?select_tab=cart&id=3' yields params
     * {select_tab: 'cart', id: '3'}; without the marker the result is null.
     */
    private fun buildFragmentArgs(tab: String, url: String?): Bundle? {
        // An unreadable initialProperties extra throws during the read, and the catch turns that
        // into no bundle.
        var intentBundle = try {
            if (TextUtils.equals("home", tab)) {
                intent.getBundleExtra("initialProperties")
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        if (!TextUtils.isEmpty(url) && intentBundle == null) {
            // 不加RN页面tab标识跳转的页面不走此功能
            if (url!!.contains("select_tab=$tab")) {
                val args = Bundle()
                intentBundle = args
                args.putString("url", url)
                try {
                    val uri = Uri.parse(url)
                    val queryBundle = Bundle()
                    uri.queryParameterNames.forEach {
                        queryBundle.putString(it, uri.getQueryParameter(it))
                    }
                    args.putBundle("params", queryBundle)
                } catch (e: Exception) {
                    //解析url错误
                }
            }
        }
        // Fills in the url only when the bundle has none, so a url inside initialProperties is
        // kept.
        if (intentBundle != null && TextUtils.isEmpty(intentBundle.getString("url"))) {
            intentBundle.putString("url", url)
        }
        return intentBundle
    }

    /**
     * Registers the stored push token as an SNS platform endpoint using Cognito credentials and
     * saves the returned endpoint ARN. It then broadcasts update_endpointarn locally, so
     * MyBroadcastReceiver re-syncs the device token cookie. Each exception type is logged under
     * push_register and recorded, and nothing is rethrown. The SNS call blocks on the network, so
     * callers run it on a background thread.
     */
    private fun registerPushEndpoint() {
        try {
            val credentialsProvider = CognitoCachingCredentialsProvider(
                    applicationContext,
                    PreferenceStorageUtils.getInstance().getIdentityPoolId(),  /* Identity Pool ID */
                    Regions.US_WEST_2 /* Region */
            )
            val sns = AmazonSNSClient(credentialsProvider)
            // The region given to the credentials provider and this endpoint host must name the
            // same region.
            sns.setEndpoint("https://sns.us-west-2.amazonaws.com")
            val endpointRequest = CreatePlatformEndpointRequest()
            endpointRequest.customUserData = "Ixrera"
            endpointRequest.token = PreferenceStorageUtils.getInstance().getPushToken()
            endpointRequest.platformApplicationArn = PreferenceStorageUtils.getInstance().getApplicationArn()
            val result = sns.createPlatformEndpoint(endpointRequest)
            PreferenceStorageUtils.getInstance().setFcmEndpointArn(result.endpointArn)
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            val intent = Intent("club.factory.action.update_endpointarn")
            localBroadcastManager.sendBroadcast(intent)
        } catch (e: AmazonServiceException) {
            ActionLog.log("push_register", e.errorMessage)
            Crashlytics.recordException(e)
        } catch (e: AmazonClientException) {
            ActionLog.log("push_register", e.message)
            Crashlytics.recordException(e)
        } catch (e: Exception) {
            ActionLog.log("push_register", e.message)
            Crashlytics.recordException(e)
        }
    }

    /**
     * Same registration as registerPushEndpoint, but the token comes in as an argument straight
     * from onPushTokenReceived instead of from storage.
     */
    private fun registerPushEndpointWithToken(token: String) {
        try {
            val credentialsProvider = CognitoCachingCredentialsProvider(
                    applicationContext,
                    PreferenceStorageUtils.getInstance().getIdentityPoolId(),  /* Identity Pool ID */
                    Regions.US_WEST_2 /* Region */
            )
            val sns = AmazonSNSClient(credentialsProvider)
            sns.setEndpoint("https://sns.us-west-2.amazonaws.com")
            val endpointRequest = CreatePlatformEndpointRequest()
            endpointRequest.customUserData = "Ixrera"
            endpointRequest.token = token
            endpointRequest.platformApplicationArn = PreferenceStorageUtils.getInstance().getApplicationArn()
            val result = sns.createPlatformEndpoint(endpointRequest)
            PreferenceStorageUtils.getInstance().setFcmEndpointArn(result.endpointArn)
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            val intent = Intent("club.factory.action.update_endpointarn")
            localBroadcastManager.sendBroadcast(intent)
        } catch (e: AmazonServiceException) {
            ActionLog.log("push_register", e.errorMessage)
            Crashlytics.recordException(e)
        } catch (e: AmazonClientException) {
            ActionLog.log("push_register", e.message)
            Crashlytics.recordException(e)
        } catch (e: Exception) {
            ActionLog.log("push_register", e.message)
            Crashlytics.recordException(e)
        }
    }

    /**
     * The manager and receiver are kept in fields because onDestroy unregisters them with non-null
     * assertions, so this method must run before the activity is destroyed.
     */
    private fun registerLocalReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("club.factory.action.update_endpointarn")
        myReceiver = MyBroadcastReceiver()
        // The filter accepts only update_endpointarn, which both registration methods send after
        // saving an ARN.
        localBroadcastManager!!.registerReceiver(myReceiver!!, intentFilter)
        registerNetworkReceiver()
    }

    /**
     * 设置网络变化广播接收器
     */
    private fun registerNetworkReceiver() {
        // Reuses an existing receiver instance. CONNECTIVITY_ACTION broadcasts reach it until
        // unregisterNetworkReceiver runs in onDestroy.
        if (networkReceiver == null) {
            networkReceiver = NetworkStateReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    private fun onStartTasks() {
        onStartHook()
    }

    /**
     * Empty hook that onStart calls through onStartTasks.
     */
    fun onStartHook() {

    }

    private fun loadSplashAds() {
        //开屏广告加载
        SplashAdsPresenter().loadSplashAds()
    }

    override fun trackPageStart() {
        //do nothing
    }

    override fun getPageName() = "main"

    override fun shouldRouteBackOnFinish() = false

    /**
     * Skips page-start tracking on the first start only; onStart clears firstStart after its first
     * run.
     */
    override fun shouldTrackPageStart(): Boolean = !firstStart

    override fun shouldTrackPageHide() = false

    override fun hideLoadingState() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Prefers the visible fragment's recorder, so performance data is attributed to the tab, and
     * falls back to the activity's own.
     */
    override fun getPerformanceRecorder(): PagePerformanceRecorder = currentFragment?.performanceRecorder ?: performanceData

    override fun onPageHide() {
        super.onPageHide()

        currentFragment?.addStatEvent()
    }

    /**
     * 显示购物车有赠品的时直接弹出弹框
     */
    override fun showFreeGift(data: FreeGiftShowData?) {
        // Only a non-null result with hasGift true shows the popup. The callback marks the gift as
        // shown so checkUserGift stops asking, and dismissAfterDelay closes the popup later.
        if (data == null || data.hasGift != true) {
            return
        }
        freeGiftPopup = CartFreeGiftPopupWindow(this)
        freeGiftPopup?.show(this, main_tab_list, data) { PreferenceStorageUtils.getInstance().setCartFreeGiftStatus(true) }
        freeGiftPopup?.dismissAfterDelay()
    }

    override fun showSupportMessage(weblink: String?) {
        UriUtils.openUrlWithFlag(this, weblink, false)
    }

    override fun onPageIdChanged(pageId: Int) {
        super.onPageIdChanged(pageId)

        currentFragment?.onPageIdChanged(pageId)
    }

    /**
     * Sets the module_id tag on the tab bar to 6 after the base statistics run; any failure is
     * only logged.
     */
    override fun sendPageStatistics() {
        super.sendPageStatistics()
        try {
            main_tab_list?.setTag(R.id.module_id, 6)
        } catch (e: Throwable) {
            e.logException()
        }
    }

    override fun onPageTitleChanged(title: String?) {
        super.onPageTitleChanged(title)

        currentFragment?.onTitleChanged(title)
    }

    /**
     * Records the shown fragment after the base transaction step. Every tab switch passes through
     * here, which keeps currentFragment in step with the screen.
     */
    override fun showFragment(transaction: FragmentTransaction, fragment: BaseFragment?, data: Bundle?, @IdRes containerId: Int) {
        super.showFragment(transaction, fragment, data, containerId)
        currentFragment = fragment
    }

    /**
     * Schedules a reload with the error text only when Home, Unbeaten or Cart is visible, compared
     * by identity. Errors on other tabs are ignored.
     */
    fun handleFragmentError(errorInfo: String) {
        when {
            currentFragment === homeFragment -> (homeFragment as RNFragment).scheduleReload(errorInfo)
            currentFragment === unbeatenFragment -> (unbeatenFragment as RNFragment).scheduleReload(errorInfo)
            currentFragment === cartFragment -> (cartFragment as RNFragment).scheduleReload(errorInfo)
        }
    }

    /**
     * Mirrors the token into cookies, registers it with SNS on a background thread, and hands it
     * to Adjust.
     */
    private fun onPushTokenReceived(token: String) {
        CookieHelper.syncDeviceToken(token)
        ThreadUtils.runOnBackgroundThread { registerPushEndpointWithToken(token) }
        Adjust.setPushToken(token, this)
    }

    private fun fetchInstanceToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    onInstanceIdComplete(task)
                }
    }

    /**
     * Starts the asynchronous instance-ID fetch, then syncs each cookie value in turn and flushes
     * them. The fetched token reaches the cookies later, through onInstanceIdComplete.
     */
    private fun syncCookies() {
        fetchInstanceToken()
        CookieHelper.syncTmpAuthorization("")
        CookieHelper.syncAndroidId()
        CookieHelper.syncLocalCookies()
        CookieHelper.syncCoordinate()
        CookieHelper.syncCountry()
        CookieHelper.syncStoredDeviceToken()
        CookieHelper.syncAdjustAdid()
        CookieHelper.flushCookies()
    }

    /**
     * A result without data while the cart is visible sends the user to the default tab, and the
     * result is not forwarded. Otherwise the result goes to the current fragment and to the React
     * Native instance manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val isCart = currentFragment == cartFragment
        if (isCart && intent == null) {
            selectDefaultTab()
            return
        }
        currentFragment?.onActivityResult(requestCode, resultCode, intent)
        FFApplication.getInstance().reactNativeHost.reactInstanceManager.onActivityResult(this, requestCode, resultCode, intent)
    }

    /**
     * EventBus registration happens before super.onCreate; onDestroy checks isRegistered before
     * unregistering. The gift flag is cleared on every creation, so each new main screen may show
     * the gift popup again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        registerEventBus()
        super.onCreate(savedInstanceState)
        resetGiftFlag()
        initNotificationState()
        HWHelper.initHuaweiServices(this)
        val prefetcher = WebPreFetcher(this)
        prefetcher.prefetch(mainRoot)
    }

    private fun resetGiftFlag() {
        PreferenceStorageUtils.getInstance().setCartFreeGiftStatus(false)
    }

    /**
     * Relaunches with the same intent plus the current tab as select_tab, after a country or
     * language change.
     */
    private fun restartActivity() {
        val intent = intent
        currentTab?.also {
            intent.putExtra("select_tab", it.tabName)
        }
        finish()
        startActivity(intent)
    }

    /**
     * Unregisters what creation registered. The non-null assertions require registerLocalReceiver
     * to have run, and ActionLog is flushed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        localBroadcastManager!!.unregisterReceiver(myReceiver!!)
        unregisterNetworkReceiver()
        ActionLog.flush()
    }

    /**
     * Starts a stored login intent with no transition animation, only while Home (index 0) is
     * showing, and clears it so it launches once. When pendingRoute equals the one fixed value,
     * the shared pendingIntentStarted flag also blocks a second start, and that flag is set before
     * launching.
     */
    private fun launchPendingRoute() {
        if (pendingRoute.equals("4537.0")) {
            if (pendingLoginIntent != null && currentTabIndex == 0 && !pendingIntentStarted) {
                pendingIntentStarted = true
                startActivity(pendingLoginIntent)
                overridePendingTransition(0, 0)
                pendingLoginIntent = null
            }
        } else if (pendingLoginIntent != null && currentTabIndex == 0) {
            startActivity(pendingLoginIntent)
            overridePendingTransition(0, 0)
            pendingLoginIntent = null
        }
    }

    override fun onRestart() {
        super.onRestart()

        presenter.refreshUserState()
    }

    /**
     * Each resume asks the presenter for gift, cart count, account dot and support message data.
     * It then clears the cart status flag, sends the logout notice, resets the status bar, checks
     * for React Native updates and sets the statistics uid from the r_uid cookie. Last, it
     * launches any pending login route, waiting for the splash to close if it is showing.
     */
    override fun onResume() {
        super.onResume()

        resumed = true
        checkUserGift()
        refreshCartCount()
        refreshAccountDot()
        checkSupportMsg2()
        // Resets the cart status flag on every resume; the check only skips the write when the
        // flag is already false.
        if (PreferenceStorageUtils.getInstance().isCartStatus()) {
            PreferenceStorageUtils.getInstance().setCartStatus(false)
        }
        notifyLogout()
        scheduleFragmentResume()

        //react-native update
        RNUpdateManager.checkUpdateDefault()
        // The uid comes from the r_uid cookie at resume time, so a login that changed the cookie
        // takes effect on the next resume.
        StatUtil.setUid(CookieHelper.getCookie2("r_uid"))

        if (SplashDialog.isSplashShowing()) {
            val activity = this
            splashDialog?.addDismissListener(SplashDialogDismissListener({
                onSplashDismissed(activity, it)
            }, 1000L))
        } else {
            launchPendingRoute()
        }
        reportDeviceInfo()
    }

    private fun reportDeviceInfo() {
        val androidId = DeviceUtils.getAndroidId()
        presenter.checkSupportLink(androidId)
    }

    override fun onStart() {
        super.onStart()
        onStartTasks()
        firstStart = false
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Back presses go to handleBackPress and never reach the base class; other keys use the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var handled = false

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
        } else {
            handled = super.onKeyDown(keyCode, event)
        }

        return handled
    }

    /**
     * A new intent binds router parameters into initialTab again and reselects that tab. It then
     * opens any url extras directly on the main thread, runs the privacy check again and flushes
     * the pending URL.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.getStringExtra("url")
        val urlSuffix = intent.getStringExtra("url_suffix")
        RouterManager.bindRouter(this, intent.extras)
        currentTab = MainPageTab.parse(initialTab)
        selectTab(currentTab)
        openWebUrl(url, urlSuffix)
        PrivacyActivity.checkPrivacy(this)
        flushPendingUrl()
    }

    override fun onPause() {
        super.onPause()

        resumed = false
    }

    /**
     * Shows the support message tip only when redDotPrompt is true; null data hides it.
     */
    override fun updateAccountDot(data: AccountDotInfo?) {
        if (data?.redDotPrompt == true) {
            supportMsgTips.visibility = View.VISIBLE
        } else {
            supportMsgTips.visibility = View.GONE
        }
    }

    fun checkSupportMsg2() {
        presenter.checkSupportMsg("consult_chat")
    }

    fun refreshAccountDot() {
        presenter.getAccountDotInfo()
    }

    override fun showCartCount(count: Int) {
        selectTabWithBadge(MainPageTab.Cart, true, count)
    }

    override fun getTraceInfo(): TraceInfo? {
        return currentFragment?.traceInfo
    }

    /**
     * Adds one to the badge count when the language guide flag is set. Example: count 2 with the
     * flag on shows 3; null data with the flag off shows 0 with no dot.
     */
    override fun showAccountDot(data: AccountDotInfo?) {
        val hasLanguageDot = AccountModule.isLanguageGuideShown()
        selectTabWithBadge(MainPageTab.Account, data?.redDotPrompt == true, (data?.count ?: 0) + if (hasLanguageDot) 1 else 0)
    }

    /**
     * Updates the tab bar's dot and count for a tab without selecting it. selectDefaultTab uses it
     * to reset the cart badge.
     */
    fun selectTabWithBadge(tab: MainPageTab, hasDot: Boolean, count: Int) {
        main_tab_list?.updateTabCount(tab, hasDot, count)
    }

    fun getCurrentFragment(): BaseFragment? = currentFragment

    /**
     * Restarts only when the new country codes differ from the saved ones. The second element
     * becomes the statistics country code, so the array needs at least two entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: SelectCountryEvent?) {
        if (data != null) {
            val countryArr = data.countryCodes
            if (countryArr != null && CountryUtils.isCountryChanged(countryArr)) {
                CountryUtils.saveCountryData(countryArr)
                StatUtil.setCountryCode(countryArr[1])
                CookieHelper.syncCountry()
                restartActivity()
            }
        }
    }

    /**
     * Restarts only for a non-null language that differs from the current one, after syncing the
     * cookie and applying the setting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: SelectedLanguageEvent?) {
        val language = data?.language?.languageCode
        if (language != null && LanguageUtils.isLanguageChanged(language)) {
            CookieHelper.syncLanguageCode(language)
            LanguageUtils.setLanguage(language)
            restartActivity()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: UpdateTabbarEvent) {
        if (main_tab_list != null) {
            main_tab_list?.refresh()
        }
    }

    /**
     * Refreshes the cart count only while resumed; onResume fetches it again in any case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: UpdateCartCountEvent) {
        if (resumed == true) {
            presenter.getCartCount()
        }
    }

    /**
     * Animated hiding slides the bar down by its own height over 250 ms, and animated showing
     * slides it back to 0. Without animation only visibility changes, so a bar hidden one way must
     * be shown the same way to become visible again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: setTabBarEvent) {
        val tabBar = main_tab_list
        if (data.hidden) {
            if (data.animated) {
                tabBar.animate().setDuration(250).translationY(tabBar.height.toFloat()).start()
            } else {
                tabBar.visibility = View.GONE
            }
        } else {
            if (data.animated) {
                tabBar.animate().setDuration(250).translationY(0f).start()
            } else {
                tabBar.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: RefreshAccountDot) {
        presenter?.getAccountDotInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: RefreshSupportMsgTips) {
        supportMsgTips.visibility = View.GONE
    }

    /**
     * Acts only while this activity is on top: it stores the popup content as the pending route
     * and tries to launch the pending login intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: RefreshPopu) {
        if (ActivityUtils.getTopActivity() is MainActivity) {
            pendingRoute = data.popuContent
            launchPendingRoute()
        }
    }

    /**
     * Receives the local update_endpointarn broadcast sent after SNS registration and re-syncs the
     * stored device token into cookies.
     */
    private inner class MyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "club.factory.action.update_endpointarn") {
                CookieHelper.syncStoredDeviceToken()
            }
        }
    }

    /**
     * Builds one transaction per switch. It makes sure the tab's fragment exists, records
     * statistics for the outgoing fragment, sets currentTabIndex, shows the fragment and commits.
     * Home also tries the pending login route.
     */
    private fun showTab(tab: MainPageTab?) {
        main_tab_list?.visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        lazyInitFragment(tab!!)
        // Runs before the switch, while currentFragment still refers to the tab being left.
        currentFragment?.addStatEvent()

        when (tab) {
            MainPageTab.Home -> {
                currentTabIndex = 0
                showFragment(homeFragment, transaction, null)
                launchPendingRoute()
            }
            MainPageTab.Category -> {
                currentTabIndex = 1
                showFragment(categoryFragment, transaction, null)
            }
            MainPageTab.Cart -> {
                currentTabIndex = 2
                showFragment(cartFragment, transaction, null)
            }
            MainPageTab.Account -> {
                currentTabIndex = 3
                showFragment(accountFragment, transaction, null)
            }
            MainPageTab.Social -> {
                currentTabIndex = 4
                showFragment(socialFragment, transaction, null)
            }
            MainPageTab.Unbeaten -> {
                currentTabIndex = 5
                showFragment(unbeatenFragment, transaction, null)
            }
            MainPageTab.Video -> {
                currentTabIndex = 6
                showFragment(videoFragment, transaction, null)
            }
        }
        transaction.commit()
    }

}

/**
 * Initialized once together with this file's top-level properties, so later changes to
 * NetUtils.appUrl do not reach it. openWebUrl uses it as the fallback when only a suffix is given.
 */
private val productListUrl: String = NetUtils.appUrl + "product_list?categoryId=0"
/**
 * Public accessor returning the same product list URL.
 */
fun getProductListUrl(): String {
    return productListUrl
}
