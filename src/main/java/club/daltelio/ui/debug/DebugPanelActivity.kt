/*
 * Runs a debug screen whose switches, rows and text fields read and edit app-wide settings: the
 * API host and its scheme, the tracking URL label, the web cache, debug and dev-support flags, the
 * upload environment and the log host. It also offers shortcuts to other debug screens, deep links
 * and a payment test. Several toggles write to PreferenceStorageUtils at once, while the web cache
 * choice and the host text only take effect when the title bar's right button calls saveSettings.
 * Changes that need a fresh process set needRestart, and saveSettings ends in showRestartDialog,
 * which offers a delayed relaunch only when that flag is set. An "_action" extra on the launching
 * or a new intent can auto-click one row.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.collection.ArrayMap

import club.daltelio.R
import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.debug.contract.DebugPannelContract
import club.daltelio.ui.debug.presenter.DebugPannelPresenter
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.ui.web.FFWebView
import club.daltelio.utils.UriUtils
import club.daltelio.widget.CustomTitleLinearLayout

import com.blankj.utilcode.util.AppUtils
import com.ixrera.component.pay.IPayService
import com.ixrera.component.pay.PayCallback
import com.ixrera.component.pay.RegisterCallback
import com.ixrera.component.pay.IxreraPay
import com.yy.android.library.kit.util.DataCleanManager
import com.yy.android.library.kit.util.FastClickJudge
import com.yy.android.library.kit.util.callback.VoidCallback
import com.yy.android.library.kit.util.toast.T

import kotlinx.android.synthetic.main.activity_debug_pannel.*

import java.util.concurrent.TimeUnit

class DebugPanelActivity : BaseMVPActivity<DebugPannelContract.Presenter>(), DebugPannelContract.View {
    /**
     * Values matched against the "_action" intent extra in handleAction. Each one selects the row
     * that gets clicked automatically.
     */
    companion object {
        private const val PATH_KEY = "host"
        private const val PATH_COOKIE = "cookie"
        private const val PATH_RN_START_PAGE = "rn"
        private const val PATH_YYTRACKER_START = "yytracker"
    }

    /**
     * Set to true by the cookie and other-settings results, the dev-support and new-product
     * toggles, a web cache change and a host change. It is never reset to false in this class, so
     * one such change makes every later save show the restart dialog.
     */
    private var needRestart =false
    /**
     * Holds the pending web cache choice. It is persisted only in saveSettings, so toggling the
     * switch and leaving without saving changes nothing.
     */
    private var webCacheEnabled = true


    override fun createPresenter(): DebugPannelContract.Presenter {
        return DebugPannelPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_debug_pannel
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()

        if (TextUtils.isEmpty(CookieHelper.getCookie2("project-env"))) {
            CookieHelper.putCookie("project-env", "")
            CookieHelper.flushCookies()
        }
    }

    override fun onPostInit() {
        super.onPostInit()

        ctl_title.setRightView(R.layout.edit_introduce_save)
        ctl_title.rightVisible = true
        ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                super.onRightClick()
                saveSettings()
            }

            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        })

        // This is seeded before its listener is attached at the https listener line, so the
        // initial value does not rewrite the host text.
        debug_panel_https.isChecked = Uri.parse(NetUtils.appUrl).scheme == "https"

        // The switch is set before its listener exists, so opening the screen in a product build
        // with debug already on does not pop the kill-process dialog.
        debug_panel_mode.isChecked = AppManager.isDebugEnabled() || PreferenceStorageUtils.getInstance().isDebugState


        debug_panel_mode.setOnCheckedChangeListener { buttonView, isChecked -> onDebugModeChanged(buttonView, isChecked) }

        dev_support_mode.isChecked = PreferenceStorageUtils.getInstance().isDevSupport
        dev_support_mode.setOnCheckedChangeListener { buttonView, isChecked -> onDevSupportChanged(buttonView, isChecked) }

        debug_panel_https.setOnCheckedChangeListener { buttonView, isChecked -> onHttpsChanged(buttonView, isChecked) }
        debug_panel_web_cache.setOnCheckedChangeListener { buttonView, isChecked -> onWebCacheChanged(buttonView, isChecked) }

        val isNewProduct = PreferenceStorageUtils.getInstance().newProduct
        debug_new_product.isChecked = isNewProduct
        debug_new_product.setOnCheckedChangeListener { buttonView, isChecked -> onNewProductChanged(buttonView, isChecked) }

        debug_panel_rl_cookie.setOnClickListener { view -> onCookieClick(view) }

        debug_panel_ly_host.setOnClickListener { view -> onHostClick(view) }

        debug_panel_rl_other_setting.setOnClickListener { view -> onOtherSettingClick(view) }

        switch_cflog.isChecked = PreferenceStorageUtils.getInstance().isCflogState
        switch_cflog.setOnCheckedChangeListener { buttonView, isChecked -> onCflogSwitchChanged(buttonView, isChecked) }

        // The listener is attached before the switch is seeded, so the isChecked assignment below
        // can fire it and overwrite the URL label. initSwitchStates runs afterwards and puts the
        // real NetUtils.trackUrl back into that label.
        switch_device_test_url.setOnCheckedChangeListener { buttonView, isChecked -> onDeviceTestUrlChanged(buttonView, isChecked) }
        // 默认使用正式地址
        switch_device_test_url.isChecked = NetUtils.trackUrl != "http://events.example/"

        initDebugInfo()
        initSwitchStates()

        layout_rn_bridge.setOnClickListener { view -> onRnBridgeClick(view) }
        layout_restart_splash.setOnClickListener { view -> onRestartSplashClick(view) }
        layout_webview.setOnClickListener { view -> onWebViewClick(view) }
        layout_uriutils.setOnClickListener { view -> onUriClick(view) }

        //update radio button last setting
        val lastSetting = PreferenceStorageUtils.getInstance().uploadImgVideoWebsiteType ?: "release"
        when (lastSetting) {
            "test" -> radio_button_test.isChecked = true
            "pre" -> radio_button_pre.isChecked = true
            else -> radio_button_release.isChecked = true
        }
        radio_group_upload_video.setOnCheckedChangeListener { _, checkedId ->
            onUploadRadioChanged(checkedId)
        }

        btn_exception.setOnClickListener {
            throwTestCrash(it)
        }
        clearCache.setOnClickListener { view -> onClearCacheClick(view) }

        yytrackerdebug.setOnClickListener { view -> onYyTrackerClick(view) }

        // The payment button stays disabled until the RegisterCallback reports onAvailable. The
        // environment is "Test" whenever NetUtils.isAppUrlValid() returns false.
        googlePayTest.isEnabled = false
        val map = ArrayMap<String, String>()
        map["environment"] = if (!NetUtils.isAppUrlValid()) "Test" else "Production"
        map["country"] = "SG"
        map["displayName"] = "ShopApp"
        val payService = IxreraPay.createPayService(this, 135, map, object : RegisterCallback {
            override fun onUnavailable(payService: IPayService) {
                googlePayTest.isEnabled = false
                Log.e("googlePay", payService.javaClass.simpleName + " onRegisterFailed")
            }

            override fun onAvailable(payService: IPayService) {
                googlePayTest.isEnabled = true
                Log.i("googlePay", payService.javaClass.simpleName + " onAvailable")
            }
        })
        googlePayTest.setOnClickListener { onGooglePayClick(payService, it) }
        sendlogstodev.setOnClickListener { onSendLogsClick(it) }

        // This runs last so that every row's click listener is already in place when an auto-click
        // is posted.
        handleAction(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Codes 101 (cookie screen) and 103 (other settings) only mark that a restart is needed.
        // Code 102 passes the returned "content" to updateHost, and 104 shows it as the device URL
        // without persisting it.
        when (requestCode) {
            101 -> needRestart = true
            102 -> updateHost(data?.getStringExtra("content"))
            103 -> needRestart = true
            104 -> {
                val deviceTestBaseUrl = data?.getStringExtra("content")
                if (deviceTestBaseUrl != null) {
                    debug_panel_txt_devices_url.text = deviceTestBaseUrl
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back finishes the screen and reports the key as not consumed; every other key goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> finish()
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleAction(intent)
        }
    }

    /**
     * 根据intent中的action自动打开对应的设置项
     * @param intent intent
     */
    private fun handleAction(intent: Intent) {
        // A missing extra becomes "", which matches no case and does nothing. Each click is posted
        // to the view's queue so it runs after the current layout pass rather than during
        // onPostInit.
        val action = intent.getStringExtra("_action") ?: ""
        when (action) {
            PATH_KEY -> debug_panel_ly_host?.let {
                it.post {
                    performHostClick()
                }
            }
            PATH_COOKIE -> debug_panel_rl_cookie?.let {
                it.post {
                    performCookieClick()
                }
            }
            PATH_RN_START_PAGE -> debug_panel_rl_other_setting?.let {
                it.post {
                    performOtherSettingClick()
                }
            }
            PATH_YYTRACKER_START -> yytrackerdebug?.let {
                it.post {
                    performYyTrackerClick()
                }
            }
        }
    }

    private fun updateHost(value: String?) {
        if (StringUtils.isValidHost(value)) {
            if (value!!.startsWith("http"))
                debug_panel_txt_host.text = value
            else
                debug_panel_txt_host.text = (if (debug_panel_https.isChecked) "https://" else "http://") + value
        } else {
            ToastUtils.showText("alter failed")
        }
    }

    private fun onGooglePayClick(payService: IPayService?, view: View) {
        // Both token fields come from separate currentTimeMillis calls, so they can differ by a
        // millisecond. The outcome is only logged.
        payService?.let {
            val map = ArrayMap<String, String>()
            map["clientToken"] = System.currentTimeMillis().toString()
            map["clientKey"] = System.currentTimeMillis().toString()
            payService.startPay(map, object : PayCallback {
                override fun onCancel() {
                    Log.w("googlePay", payService.javaClass.simpleName + " pay onCancel")
                }

                override fun onSuccess() {
                    Log.i("googlePay", payService.javaClass.simpleName + " pay onSuccess")
                }

                override fun onError(code: Int, msg: String) {
                    Log.e("googlePay", payService.javaClass.simpleName + " pay onFailed, code = " + code + " msg = " + msg)
                }
            })
        }
    }

    private fun onSendLogsClick(view: View) {
        // Repeated taps within FastClickJudge's window are ignored; otherwise the button shows a
        // placeholder toast.
        if (FastClickJudge.isFastClick())
            return

        T.show("暂未开放")
    }

    private fun onDebugModeChanged(button: CompoundButton, isChecked: Boolean) {
        // The state is saved on every toggle. The dialog appears only when enabling in a product
        // build, and its positive button relaunches after the 500 ms delay in restartAppDelayed.
        PreferenceStorageUtils.getInstance().setDebugState(isChecked)
        if (AppManager.isProduct() && isChecked) {
            //show dialog to kill process
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage("请手动杀死APP进程，重启以激活debug浮动图标！！！")
                    .setPositiveButton("杀进程") { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        restartAppDelayed()
                    }
                    .setNegativeButton("手动重启") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                    .setCancelable(true)
                    .show()
        }
    }

    private fun onDevSupportChanged(button: CompoundButton, isChecked: Boolean) {
        needRestart = true
        PreferenceStorageUtils.getInstance().setDevSupport(isChecked)
    }

    private fun onHttpsChanged(button: CompoundButton, isChecked: Boolean) {
        val uri = Uri.parse(debug_panel_txt_host.text.toString()).buildUpon().scheme(if (isChecked) "https" else "http").build()
        debug_panel_txt_host.text = uri.toString()
    }

    private fun onWebCacheChanged(button: CompoundButton, isChecked: Boolean) {
        webCacheEnabled = isChecked
    }

    private fun onNewProductChanged(button: CompoundButton, isChecked: Boolean) {
        needRestart = true
        PreferenceStorageUtils.getInstance().setNewProduct(isChecked)
    }

    private fun onCookieClick(view: View) {
        startActivityForResult(Intent(this, CookieShowActivity::class.java), 101)
    }

    private fun onHostClick(view: View) {
        startActivity(Intent(this, DebugHostActivity::class.java))
    }

    private fun onRestartSplashClick(view: View) {
        // Clears the stored splash response and sets the first-install flag; the toast confirms
        // without any restart.
        PreferenceStorageUtils.getInstance().splashAdsLocalResponse = ""
        PreferenceStorageUtils.getInstance().isFirstInstall = true
        ToastUtils.showText("设置成功")
    }

    private fun onWebViewClick(view: View) {
        //启动webview
        CommonWebPageActivity.start(this, "https://cdn.shopapp.example/assets/0e5d48981bce947d110fd61134a465ae.html")

    }

    private fun onUriClick(view: View) {
        val uri_string = et_uri.text.toString()
        // Empty input is ignored; any other text is handed unchanged to UriUtils.openUrl.
        if (TextUtils.isEmpty(uri_string)) {
            return
        }
        UriUtils.openUrl(context, uri_string)
    }

    private fun onOtherSettingClick(view: View) {
        startActivityForResult(Intent(this, OtherSettingActivity::class.java), 103)
    }

    private fun onRnBridgeClick(view: View) {
        var page_name = et_bridge.text.toString()
        // An empty field falls back to the page "BridgeTest", giving a link ending in
        // "initialPage=BridgeTest".
        if (TextUtils.isEmpty(page_name)) {
            page_name = "BridgeTest"
        }
        UriUtils.openUrl(context, "shopapp://app.shopapp.example/native_rn?initialPage=$page_name")
    }

    private fun onUploadRadioChanged(checkedId: Int) {
        // Any checked id other than the test or pre buttons stores "release".
        when (checkedId) {
            radio_button_test.id -> PreferenceStorageUtils.getInstance().setUploadImgVideoWebsiteType("test")
            radio_button_pre.id -> PreferenceStorageUtils.getInstance().setUploadImgVideoWebsiteType("pre")
            else -> PreferenceStorageUtils.getInstance().setUploadImgVideoWebsiteType("release")
        }
    }

    private fun initDebugInfo() {
        tv_cflog_host.text = PreferenceStorageUtils.getInstance().getCflogHost()
        // The dialog always shows the typed host in the label, but stores it only if it is
        // non-empty. Confirming an empty field therefore leaves a blank label while the saved host
        // stays unchanged.
        layout_cflog_host.setOnClickListener { view ->
            val editText = EditText(this)
            editText.setText(PreferenceStorageUtils.getInstance().getCflogHost())
            AlertDialog.Builder(this)
                    .setView(editText)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { dialogInterface, _ ->
                        val host = editText.text.toString()
                        tv_cflog_host.text = host
                        if (host.isNotEmpty()) {
                            PreferenceStorageUtils.getInstance().setCflogHost(host)
                        }
                    }
                    .show()
        }
        // The device id is read from the "android_id" cookie, and the second value is the tracker
        // session id from StatUtil.
        var did = CookieHelper.getCookie2("android_id")
        tv_did.text = did

        var cid = StatUtil.getTrackerSessionId()
        tv_cid.text = cid
    }

    private fun onCflogSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        PreferenceStorageUtils.getInstance().setCflogState(isChecked)
    }

    /**
     * Only the displayed device URL changes here; nothing is written to NetUtils or preferences.
     */
    private fun onDeviceTestUrlChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val url = if (isChecked) {
            "http://203.0.113.10/"
        } else "http://events.example/"


        findViewById<TextView>(R.id.debug_panel_txt_devices_url).text = url
    }

    private fun performHostClick() {
        debug_panel_ly_host?.performClick()
    }

    private fun performCookieClick() {
        debug_panel_rl_cookie?.performClick()
    }

    private fun performOtherSettingClick() {
        debug_panel_rl_other_setting?.performClick()
    }

    private fun performYyTrackerClick() {
        yytrackerdebug?.performClick()
    }

    private fun onYyTrackerClick(view: View) {
        startActivity(Intent(this@DebugPanelActivity, YYTrackerDebugActivity::class.java))
    }

    private fun onClearCacheClick(view: View) {
        // The fast-click guard keeps rapid taps from clearing data repeatedly. A fresh FFWebView
        // is created only to call clearCache(true) on it.
        if(!FastClickJudge.isFastClick()){
            DataCleanManager.clearAllData(this@DebugPanelActivity)
            FFWebView(this as Context).clearCache(true)
        }
    }

    private fun restartAppDelayed() {
        // The relaunch is posted to the main thread 500 ms later, after the dialog has been
        // dismissed. relaunchApp(true) restarts the launcher activity and kills the current
        // process.
        ThreadUtils.runOnMainThreadDelayed(Runnable { relaunchApp() }, 500, TimeUnit.MILLISECONDS)
    }

    private fun throwTestCrash(view: View) {
        // Throws on the main thread from a click handler, which crashes the app.
        throw RuntimeException("Test Crash")
    }

    private fun relaunchApp() {
        AppUtils.relaunchApp(true)
    }

    /**
     * The web cache setting is compared with the stored one so that only a real change sets
     * needRestart. changeHost runs last and calls showRestartDialog when it finishes, which may be
     * after cookies are cleared asynchronously.
     */
    private fun saveSettings() {
        if (webCacheEnabled != PreferenceStorageUtils.getInstance().isEnableWebCache) {
            needRestart = true
            PreferenceStorageUtils.getInstance().setEnableWebCache(webCacheEnabled)
        }

        changeHost {
            showRestartDialog()
        }
    }

    private fun initSwitchStates() {
        // Setting the switch here fires onWebCacheChanged with the same value, which is harmless
        // because webCacheEnabled already holds it.
        webCacheEnabled = PreferenceStorageUtils.getInstance().isEnableWebCache
        debug_panel_web_cache.isChecked = webCacheEnabled

        debug_panel_txt_host.text = NetUtils.appUrl
        debug_panel_txt_devices_url.text = NetUtils.trackUrl
    }

    /**
     * If the label matches the current appUrl, the callback runs immediately. Otherwise the new
     * URL is applied, and the debug state, RN environment and latest config path are read before
     * PreferenceStorageUtils.clear() so they can be written back afterwards together with the new
     * host. The callback fires only after clearAllCookies completes.
     */
    private fun changeHost(callback: VoidCallback?) {
        val url = debug_panel_txt_host.text.toString()
        if (NetUtils.appUrl == url) {
            callback?.onCallback()
            return
        }
        needRestart = true
        NetUtils.appUrl = url
        val isDebugEnabled = PreferenceStorageUtils.getInstance().isDebugState
        val rnEnv = PreferenceStorageUtils.getInstance().rnNativeEnvironment
        val configPath = PreferenceUtils.getInstance().getString("prefLatestConfigPath")
        PreferenceStorageUtils.getInstance().clear()
        PreferenceStorageUtils.getInstance().setChangeHost(url)
        PreferenceStorageUtils.getInstance().setDebugState(isDebugEnabled)
        PreferenceStorageUtils.getInstance().rnNativeEnvironment = rnEnv
        PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", configPath)
        CookieHelper.clearAllCookies {
            callback?.onCallback()
        }
    }

    private fun showRestartDialog() {
        // The restart dialog cannot be cancelled, and its only button relaunches the app. When no
        // change needs a restart, a toast reports that instead.
        if (needRestart) {
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage("请杀死APP进程，手动重启APP以激活host切换！！！")
                    .setPositiveButton("杀进程") { dialog, which ->
                        dialog.dismiss()
                        restartAppDelayed()
                    }
                    .setCancelable(false)
                    .show()
        } else {
            ToastUtils.showText("no change")
        }
    }
}
