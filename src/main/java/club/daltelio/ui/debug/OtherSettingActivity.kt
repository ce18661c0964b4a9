/*
 * A debug settings screen that, once onPostInit runs, wires each row of its layout to a handler
 * that reads or writes preferences through RNBundleUtils, PreferenceUtils and
 * PreferenceStorageUtils. Toggle rows invert a stored flag and repaint an indicator, using an
 * accent color for on and grey for off. Three log viewers read cache files holding JSON arrays and
 * list each entry as a date plus a text field. Choosing an RN environment or staging version
 * stores it, deletes the downloaded bundles and relaunches the app. Coordinates load on init but
 * are saved only when leaving through goBack.
 */
package club.daltelio.ui.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.rn.update.RNBundleUtils
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.ui.debug.contract.OtherSettingContract
import club.daltelio.ui.debug.presenter.OtherSettingPresenter
import club.daltelio.utils.DialogHelper
import club.daltelio.utils.FileUtil
import club.daltelio.utils.StorageUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.android.synthetic.main.activity_other_setting.*
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class OtherSettingActivity : BaseMVPActivity<OtherSettingContract.Presenter>(), OtherSettingContract.View {
    /**
     * Set only after the whole-data clear in the clear-cache dialog; goBack turns it into
     * RESULT_OK, while the back button finishes with no result.
     */
    private var needsResult: Boolean = false

    public override fun onPostInit() {
        super.onPostInit()
        // If the synthetic title view is missing, nothing below is bound, including every click
        // handler and the coordinate fields.
        if (this.other_setting_ctl_title == null) {
            return
        }
        this.other_setting_ctl_title.rightView = R.layout.edit_introduce_save

        this.other_setting_ctl_title.rightVisible = true
        this.other_setting_ctl_title.listener = object : CustomTitleLinearLayout.CustomTitleListener() {

            // 点击右边
            override fun onRightClick() {
                super.onRightClick()
                // The right button is the only path to goBack, so it is the only way the edited
                // coordinates are saved.
                KeyboardUtils.hideSoftInput(this@OtherSettingActivity)
                goBack()
            }

            override fun onBackClick() {
                super.onBackClick()
                // Finishing here skips goBack, so any edits to the latitude and longitude fields
                // are dropped and needsResult is ignored.
                KeyboardUtils.hideSoftInput(this@OtherSettingActivity)
                this@OtherSettingActivity.finish()
            }

        }

        // The initial text is the stored value, while the refresh button draws a new one.
        this.rn_gray_scale_value.text = RNBundleUtils.resetGrayScale().toString()
        this.rn_gray_refresh.setOnClickListener {
            this.rn_gray_scale_value.text = RNBundleUtils.grayScale.toString()
        }
        this.rn_gray_scale.setOnClickListener {
            val input = EditText(this)
            input.setPadding(0, 60, 0, 60)
            input.gravity = Gravity.CENTER
            input.inputType = InputType.TYPE_CLASS_NUMBER
            input.hint = "请输入1-100的数字"
            // Declared before assignment so the button lambda can dismiss its own dialog; it stays
            // null until create returns.
            var dialog: AlertDialog? = null
            dialog = AlertDialog.Builder(this)
                    .setView(input)
                    .setPositiveButton("Confirm"
                    ) { _, _ ->
                        val rnGrayScale = input.text.toString()
                        // Empty input just dismisses. For other input, "0" or "150" fail the
                        // 1..100 check and only show the toast, while "42" is stored and shown.
                        if (!TextUtils.isEmpty(rnGrayScale)) {
                            val grayScaleValue = Integer.parseInt(rnGrayScale)
                            if (grayScaleValue in 1..100) {
                                RNBundleUtils.setGrayScale(grayScaleValue)
                                rn_gray_scale_value.text = grayScaleValue.toString()
                            } else {
                                ToastUtils.showText("请输入1-100的数字")
                            }
                        }
                        dialog?.dismiss()
                    }
                    .create()
            dialog?.show()
        }

        this.rn_auto_update.setOnClickListener {
            // The stored flag is read, inverted and written back on each tap, so repeated taps
            // alternate the setting.
            val isAutoUpdate = !RNBundleUtils.isAutoUpdateEnabled()
            RNBundleUtils.setAutoUpdateSwitch(isAutoUpdate)
            val autoUpdateColor = if (isAutoUpdate) Color.parseColor("#f15440") else Color.parseColor("#dddddd")
            this.rn_auto_update_switch.setDrawableCompatColor(autoUpdateColor)
        }

        // Paints the indicator from the stored flag so it matches the setting before the first
        // tap.
        val autoUpdateColor = if (RNBundleUtils.isAutoUpdateEnabled()) Color.parseColor("#f15440") else Color.parseColor("#dddddd")
        this.rn_auto_update_switch.setDrawableCompatColor(autoUpdateColor)

        bindPatchUpdateSwitch()

        // Both default to 0 when nothing is stored, so a first visit shows "0.0" in each field.
        val lat = PreferenceUtils.getInstance().getFloat(LATITUDE, 0F)
        val lon = PreferenceUtils.getInstance().getFloat(LONGITUDE, 0F)
        latitude.setText(lat.toString())
        longitude.setText(lon.toString())

        this.clear_rn_cache.setOnClickListener {
            // 清除 Rn 缓存
            clearRnBundles()
            ToastUtils.showText("清理成功")
        }
        this.show_rn_packages.setOnClickListener {
            // The listed directory is rn/<appVersion>/<env> under the parent of filesDir; for
            // appVersion A and env E that is rn/A/E.
            val readLatestConfig = readLatestConfig()
            val appVersion = readLatestConfig?.optString("appVersion", "")
            val env = readLatestConfig?.optString("env", "")
            // These are null only when readLatestConfig returned null; otherwise optString falls
            // back to empty strings.
            if (appVersion != null && env != null) {
                val bundleSrcFile = File(context.filesDir.parent, "rn/$appVersion/$env")
                if (bundleSrcFile.isDirectory) {
                    val list = bundleSrcFile.list()
                    if (list.size != 0) {
                        var dialog: AlertDialog? = null
                        // The single-choice list is only for viewing: picking an item does nothing
                        // and both buttons just dismiss.
                        dialog = AlertDialog.Builder(this)
                                .setTitle("Show RN Packages")
                                .setSingleChoiceItems(bundleSrcFile.list(), 0) { _, _ ->
                                }.setPositiveButton("Confirm") { _, _ ->
                                    dialog?.dismiss()
                                }.setNegativeButton("Cancel") { _, _ ->
                                    dialog?.dismiss()
                                }.create()
                        dialog?.show()
                        // The early return means the not-found toast appears only when the config,
                        // the directory or any entries are missing.
                        return@setOnClickListener
                    }
                }
            }
            ToastUtils.showText("未找到RN组件包")
        }
        this.other_setting_clear_cache.setOnClickListener {
            DialogHelper.showDialog(this, "是否清除缓存", "yes", "no", object : DialogHelper.DialogCallback {
                override fun onPositive() {
                    // Deletes starting from the parent of filesDir, the same parent that holds the
                    // rn folder clearRnBundles targets.
                    StorageUtils.deletePath(this@OtherSettingActivity.context.filesDir.parent)
                    ToastUtils.showText("清理成功")
                    needsResult = true
                }

                override fun onNegative() {

                }
            })
        }

        // The view is built once when the dialog opens, so Clear deletes the file but the open
        // dialog still shows the old entries; the next open shows the empty message.
        this.show_js_exception.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("JS异常")
            builder.setView(buildJsExceptionView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空") { _, _ ->
                val file = File("/data/data/club.daltelio/cache/local_js_exception.txt")
                if (file.exists()) {
                    file.delete()
                }
            }
            builder.create().show()
        }

        this.show_react_context_log.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("React Context重启日志")
            builder.setView(buildReactContextLogView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空") { _, _ ->
                val file = File("/data/data/club.daltelio/cache/local_react_context.txt")
                if (file.exists()) {
                    file.delete()
                }
            }
            builder.create().show()
        }

        // RN 回滚历史
        this.rn_rollback_history.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("RN回滚记录")
            builder.setView(buildRollbackHistoryView())
            builder.setPositiveButton("确定", null)
            builder.setNeutralButton("清空") { _, _ ->
                val file = File("/data/data/club.daltelio/cache/rn_rollback_history.txt")
                if (file.exists()) {
                    file.delete()
                }
            }
            builder.create().show()
        }


        // RN 环境展示和选择
        this.rn_version.setOnClickListener {
            showEnvironmentDialog()
        }

        // Runs once at init; an environment change relaunches the app instead of refreshing this
        // text.
        updateVersionText()

        this.show_device_info.setOnClickListener {
            startActivity(Intent(this, DeviceInfoActivity::class.java))
        }

        // RN 手动更新
        this.forceUpdate.setOnClickListener {
            RNUpdateManager.checkUpdate(true)
        }
    }

    /**
     * The tap handler reads the stored flag again rather than keeping a local copy, so each tap
     * starts from the persisted value.
     */
    private fun bindPatchUpdateSwitch() {
        val isNeedPatch = PreferenceStorageUtils.getInstance().isRnUpdateNeedPatch()
        updatePatchSwitch(isNeedPatch)

        rn_patch_update.setOnClickListener {
            val isRnUpdateNeedPatch = !PreferenceStorageUtils.getInstance().isRnUpdateNeedPatch()
            PreferenceStorageUtils.getInstance().setRnUpdateNeedPatch(isRnUpdateNeedPatch)
            updatePatchSwitch(isRnUpdateNeedPatch)
        }
    }

    private fun updatePatchSwitch(isRnUpdateNeedPatch: Boolean) {
        val patchColor = if (isRnUpdateNeedPatch) Color.parseColor("#f15440") else Color.parseColor("#dddddd")
        rn_patch_update_switch.setDrawableCompatColor(patchColor)
    }

    /**
     * Looks up the config path in preferences and parses that file as JSON. It returns null when
     * the path is empty or the file is gone, and malformed JSON throws to the caller.
     */
    private fun readLatestConfig(): JSONObject? {
        // The same key clearRnBundles resets to an empty string, which makes this method return
        // null afterward.
        val prefLatestConfigPath = "prefLatestConfigPath"
        val localConfigPath = PreferenceUtils.getInstance().getString(prefLatestConfigPath)
        if (localConfigPath != "") {
            val localConfig = File(localConfigPath)
            if (localConfig.exists()) {
                val localConfigContent = String(FileInputStream(localConfig).readBytes())
                return JSONObject(localConfigContent)
            }
        }
        return null
    }

    /**
     * The cache file is read as a JSON array of objects. Each entry becomes one TextView holding
     * its formatted timeStamp and its reason. Empty or missing content shows a single placeholder
     * instead.
     */
    private fun buildRollbackHistoryView(): View {
        val srcViewGroup = LinearLayout(this)
        srcViewGroup.orientation = LinearLayout.VERTICAL
        val padding = DensityUtils.dipToPx(this, 16f)
        srcViewGroup.setPadding(padding, padding, padding, padding)
        val readCacheFile: String? = FileUtil.readCacheFile("rn_rollback_history.txt")
        if (TextUtils.isEmpty(readCacheFile)) {
            val textView = TextView(this)
            val content = "\n" + "\n" + "无回滚记录" + "\n" + "\n"
            textView.text = content
            srcViewGroup.addView(textView)
        } else {
            val arrayList = JSONArray(readCacheFile)
            for (i in 0 until arrayList.length()) {
                val json = arrayList.optJSONObject(i)
                // optLong gives 0 when timeStamp is absent, so such entries still render with the
                // date DateUtil gives for 0.
                val dateTime = json.optLong("timeStamp")
                val date = DateUtil.formatTime(dateTime)
                val reason = json.optString("reason")
                val textView = TextView(this)
                val content = "$date\n\n$reason\n\n\n"
                textView.text = content
                srcViewGroup.addView(textView)
            }
        }
        // The ScrollView wraps the list so long histories can scroll inside the dialog.
        val viewGroup = ScrollView(this)
        viewGroup.addView(srcViewGroup)
        return viewGroup
    }

    /**
     * Same layout as buildRollbackHistoryView, but it shows each entry's stackTrace field.
     */
    private fun buildReactContextLogView(): View {
        val srcViewGroup = LinearLayout(this)
        srcViewGroup.orientation = LinearLayout.VERTICAL

        val padding = DensityUtils.dipToPx(this, 16f)
        srcViewGroup.setPadding(padding, padding, padding, padding)
        val readCacheFile: String? = FileUtil.readCacheFile("local_react_context.txt")
        if (TextUtils.isEmpty(readCacheFile)) {
            val textView = TextView(this)
            val content = "\n" + "\n" + "无重启日志" + "\n" + "\n"
            textView.text = content
            srcViewGroup.addView(textView)
        } else {
            val arrayList = JSONArray(readCacheFile)
            for (i in 0 until arrayList.length()) {
                val json = arrayList.optJSONObject(i)
                val dateTime = json.optLong("timeStamp")
                val date = DateUtil.formatTime(dateTime)
                val errorInfo = json.optString("stackTrace")
                val textView = TextView(this)
                val content = "$date\n\n$errorInfo\n\n\n"
                textView.text = content
                srcViewGroup.addView(textView)
            }
        }
        val viewGroup = ScrollView(this)
        viewGroup.addView(srcViewGroup)
        return viewGroup
    }

    /**
     * Same layout again, but it reads the errorInfo field of each entry.
     */
    private fun buildJsExceptionView(): View {
        val srcViewGroup = LinearLayout(this)
        srcViewGroup.orientation = LinearLayout.VERTICAL

        val padding = DensityUtils.dipToPx(this, 16f)
        srcViewGroup.setPadding(padding, padding, padding, padding)
        val readCacheFile: String? = FileUtil.readCacheFile("local_js_exception.txt")
        if (TextUtils.isEmpty(readCacheFile)) {
            val textView = TextView(this)
            val content = "\n" + "\n" + "无js异常" + "\n" + "\n"
            textView.text = content
            srcViewGroup.addView(textView)
        } else {
            val arrayList = JSONArray(readCacheFile)
            for (i in 0 until arrayList.length()) {
                val json = arrayList.optJSONObject(i)
                val dateTime = json.optLong("timeStamp")
                val date = DateUtil.formatTime(dateTime)
                val errorInfo = json.optString("errorInfo")
                val textView = TextView(this)
                val content = "$date\n\n$errorInfo\n\n\n"
                textView.text = content
                srcViewGroup.addView(textView)
            }
        }
        val viewGroup = ScrollView(this)
        viewGroup.addView(srcViewGroup)
        return viewGroup
    }


    /**
     * Both parses share one try, so if latitude fails to parse as a float, longitude is not saved
     * either. The exception is only printed, and the screen still closes.
     */
    private fun goBack() {
        try {
            // 存储经纬度信息
            PreferenceUtils.getInstance().setFloat(LATITUDE, latitude.text.toString().toFloat())
            PreferenceUtils.getInstance().setFloat(LONGITUDE, longitude.text.toString().toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (needsResult) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun updateVersionText() {
        val readLatestConfig = readLatestConfig()
        val appVersion = readLatestConfig?.optString("appVersion", "")
        val rnVersion = readLatestConfig?.optString("version", "")
        val env = readLatestConfig?.optString("env", "")
        val stagingTail = if (env == "Staging".toLowerCase()) "/${PreferenceStorageUtils.getInstance().getRnStagingVersion()}" else ""
        rn_version_value.text = "${appVersion}_${env}_v${rnVersion}${stagingTail}"
    }

    /**
     * The preselected item is Production (2) when no native environment is stored, and Local (0)
     * for any stored value that is not one of the three names.
     */
    private fun showEnvironmentDialog() {
        val hasRnNativeEnvironment = PreferenceStorageUtils.getInstance().hasRnNativeEnvironment()
        val environmentValue = PreferenceStorageUtils.getInstance().getRnNativeEnvironment()
        var position = 2
        if (hasRnNativeEnvironment) {
            position = when (environmentValue) {
                "Local" -> 0
                "Staging" -> 1
                "Production" -> 2
                else -> 0
            }
        }
        val environment = arrayOf("Local", "Staging", "Production")
        // Starts from the stored value. If that is empty, it takes the preselected item, so
        // Confirm without a tap still saves that choice.
        var env = PreferenceStorageUtils.getInstance().getRnNativeEnvironment()
        var dialog: AlertDialog? = null
        try {
            if (TextUtils.isEmpty(env)) {
                env = environment[position]
            }
        } catch (e: Exception) {
        }
        dialog = AlertDialog.Builder(this).setTitle("Choose RN Environment")
                .setSingleChoiceItems(environment, position) { _, which ->
                    env = environment[which]
                }
                .setPositiveButton("Confirm"
                ) { _, _ ->
                    if (env != "") {
                        PreferenceStorageUtils.getInstance()
                                .setRnNativeEnvironment(env)

                        // Any other value clears bundles and restarts at once. Staging is stored
                        // first and then asks for a version name, so cancelling that prompt leaves
                        // Staging saved with no restart.
                        if (env != "Staging") {
                            clearRnBundles()
                            restartApp()
                        } else {
                            showStagingVersionInput()
                        }
                    }

                    dialog?.dismiss()
                }
                .setNegativeButton("Cancel") { _, _ ->
                    dialog?.dismiss()
                }
                .create()
        dialog?.show()
    }

    /**
     * Whatever text is entered, including an empty string, is stored before the bundles are
     * cleared and the app relaunches.
     */
    private fun showStagingVersionInput() {
        val input = EditText(this)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请输入Staging版本名称")
                .setView(input)
                .setPositiveButton("确定") { _, _ ->
                    PreferenceStorageUtils.getInstance().setRnStagingVersion(input.text.toString())
                    clearRnBundles()
                    restartApp()
                }
                .show()
    }

    /**
     * Clearing the config path makes readLatestConfig return null. Removing the rn folder deletes
     * every bundle listed by the show-packages row.
     */
    private fun clearRnBundles() {
        PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", "")
        StorageUtils.deletePath(File(context.filesDir.parent, "rn").absolutePath)
    }

    /**
     * The relaunch is posted 500 ms later on the main thread, so the calling dialog handler,
     * including its dismiss, finishes first.
     */
    private fun restartApp() {
        ThreadUtils.runOnMainThreadDelayed({
            AppUtils.relaunchApp(true)
        }, 500, TimeUnit.MILLISECONDS)
    }

    override fun createPresenter(): OtherSettingContract.Presenter {
        return OtherSettingPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_other_setting
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }
}
