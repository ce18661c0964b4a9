/*
 * Debug screen for picking the API host and the React Native bundle environment, then relaunching
 * the app. A host can come from the preset list, from saved history (JSON under
 * "_custom_history_hosts"), or from a project id typed into etCustom that is expanded into a test
 * or pre URL. All radio listeners funnel into selectedHost. Saving runs in this order: saveHost,
 * then saveHostSelection (which resets the preference store, keeping a few values, records history
 * and clears cookies), then a callback. The callback stores the RN environment, deletes the bundle
 * cache and schedules a relaunch.
 */
package club.daltelio.ui.debug

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.utils.StorageUtils
import com.blankj.utilcode.util.AppUtils
import com.yy.android.library.kit.util.FastClickJudge
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.ScreenUtil
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.callback.VoidCallback
import com.yy.android.library.kit.util.toast.T
import kotlinx.android.synthetic.main.activity_debug_host.*
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class DebugHostActivity : AppCompatActivity() {
    private val presetHosts = arrayOf(
        "https://release.app-test.store.example/",
        "https://master.app-test.store.example/",
        "https://release.app-pre.store.example/",
        "https://master.app-pre.store.example/",
        "https://app.store.example/"
    )
    /**
     * Empty means no host has been chosen. Saving still proceeds if an RN option is selected.
     */
    private var selectedHost = ""
    /**
     * Custom hosts, most recent first and capped at 10. Preset hosts are never kept here.
     */
    private var historyHosts: ArrayList<String> = arrayListOf()

    private fun clearRnBundleCache() {
        PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", "")
        // Removes the "rn" folder in the parent of filesDir and blanks the stored config path that
        // showRnVersion reads.
        StorageUtils.deletePath(File(filesDir.parent, "rn").absolutePath)
    }

    private fun saveHostSelection(callback: VoidCallback?) {
        if (!TextUtils.isEmpty(selectedHost)) {
            // keep debug and RN settings across the preference reset
            val debugState = PreferenceStorageUtils.getInstance().isDebugState
            val rnEnv = PreferenceStorageUtils.getInstance().rnNativeEnvironment
            val configPath = PreferenceUtils.getInstance().getString("prefLatestConfigPath")
            val stagingVersion = PreferenceStorageUtils.getInstance().rnStagingVersion
            PreferenceStorageUtils.getInstance().clear()
            PreferenceStorageUtils.getInstance().setChangeHost(selectedHost)
            PreferenceStorageUtils.getInstance().setDebugState(debugState)
            try {
                // Removing and then re-inserting moves a reselected host to the front. For
                // example, history [a, b] with b selected becomes [b, a]. At most one host is
                // added, so a single removeLast keeps the size at 10.
                historyHosts.remove(selectedHost)
                if (!presetHosts.contains(selectedHost)) {
                    historyHosts.add(0, selectedHost)
                }
                if (historyHosts.size > 10) {
                    historyHosts.removeLast()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PreferenceStorageUtils.getInstance().setRnNativeEnvironment(rnEnv)
            PreferenceStorageUtils.getInstance().setRnStagingVersion(stagingVersion)
            PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", configPath)

            PreferenceUtils.getInstance().setStringAsync("_custom_history_hosts", JSON.toJson(historyHosts))

            // The callback is handed to clearAllCookies as its completion lambda rather than
            // called directly here.
            CookieHelper.clearAllCookies { callback?.onCallback() }
        } else {
            // With no host selected, the callback still runs, so RN changes are applied and the
            // restart happens.
            callback?.onCallback()
        }
    }

    private fun isRnConfigSelected(): Boolean {
        // && binds tighter than ||. The result is true for Production, or for Staging only when a
        // staging version has been typed.
        return rbRNProd.isChecked || rbRNStaging.isChecked && etRNStaging.editableText.toString().isNotEmpty()
    }

    private fun scheduleRestart() {
        ThreadUtils.runOnMainThreadDelayed(
            {
                AppUtils.relaunchApp(true)
            }, 500, TimeUnit.MILLISECONDS
        )
    }

    private fun saveRnEnvironment() {
        val stagingVersion = etRNStaging.editableText.toString()
        // Production wins if checked. Staging with an empty version gives null, and nothing is
        // stored.
        val rnConfig = when {
            rbRNProd.isChecked -> {
                "Production"
            }
            rbRNStaging.isChecked && stagingVersion.isNotEmpty() -> {
                "Staging"
            }
            else -> {
                null
            }
        }
        if (rnConfig != null) {
            PreferenceStorageUtils.getInstance().setRnNativeEnvironment(rnConfig)
            if (TextUtils.equals(rnConfig, "Staging")) {
                PreferenceStorageUtils.getInstance().setRnStagingVersion(stagingVersion)
            }
        }
    }

    private fun saveHost() {
        // Returns without restarting when neither a host nor an RN option is selected.
        if (TextUtils.isEmpty(selectedHost) && !isRnConfigSelected()) {
            return
        }
        saveHostSelection {
            if (isRnConfigSelected()) {
                saveRnEnvironment()
                // clear bundle cache
                clearRnBundleCache()
            }
            scheduleRestart()
        }
    }

    private fun showRnVersion() {
        try {
            val configText =
                TextHandleUtils.readFileToString(PreferenceUtils.getInstance().getString("prefLatestConfigPath"))
                    .let { if (it.isNullOrBlank()) "{}" else it }

            val config = JSONObject(configText)

            val version = config.optString("appVersion", "")
            val bundleVersion = config.optString("version", "")
            val bundleEnv = config.optString("env", "")

            val stagingVersion = PreferenceStorageUtils.getInstance().rnStagingVersion
            tvRNTitle.paint.isFakeBoldText = true
            // For example, appVersion "3.1", env "staging", version "12" and staging version "7"
            // display as "3.1_staging_v12/7". The suffix is added only when env equals lowercase
            // "staging".
            tvRNTitle.text =
                "当前RN版本：\n${version}_${bundleEnv}_v${bundleVersion}${if (bundleEnv == "Staging".lowercase() && !TextUtils.isEmpty(stagingVersion)) "/" + stagingVersion else ""}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unchecks both custom-id radios so that a preset or history host replaces any custom
     * selection.
     */
    fun selectHost(hostChecked: String) {
        rbCustomTest.isChecked = false
        rbCustomPre.isChecked = false
        selectedHost = hostChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenUtil.setTransparentStatusBar(this, false, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_host)
        val host = PreferenceStorageUtils.getInstance().getChangeHost(NetUtils.appUrl)
        tvHostTitle.paint.isFakeBoldText = true
        tvHostTitle.text = "当前HOST：\n$host"

        // post defers showRnVersion to a later pass on the UI thread, after onCreate returns.
        tvRNTitle.post { showRnVersion() }

        presetHosts.forEach { host ->
            val rb = RadioButton(this)
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            rb.setTextColor(Color.parseColor("#1a1a1a"))
            rb.text = host
            // Each button's text is the host itself, so the listener reads the host back from
            // buttonView.
            rb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectHost(buttonView.text.toString())
                }
            }
            rgHosts.addView(rb)
        }

        // A null parse result is skipped. History must be loaded here because saveHostSelection
        // edits this list and writes it back.
        JSON.parseArray<String>(PreferenceUtils.getInstance().getString("_custom_history_hosts"), String::class.java)
            ?.also {
                historyHosts.addAll(it)
            }

        historyHosts.forEach { host ->
            val rb = RadioButton(this)
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            rb.setTextColor(Color.parseColor("#1a1a1a"))
            rb.text = host
            rb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectHost(buttonView.text.toString())
                }
            }
            rgHostsHistory.addView(rb)
        }

        rbCustomTest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // An empty id unchecks this button again and shows a toast. That uncheck re-fires
                // this listener with false, which is ignored. A non-empty id builds the test URL
                // and clears every other selection.
                val id = etCustom.editableText.toString()
                if (TextUtils.isEmpty(id)) {
                    rbCustomTest.isChecked = false
                    T.show("请先输入项目id")
                } else {
                    selectedHost = "https://$id.app-test.store.example/"
                    rbCustomPre.isChecked = false
                    rgHosts.clearCheck()
                    rgHostsHistory.clearCheck()
                }
            }
        }

        rbCustomPre.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Same as the test button, but builds the pre URL.
                val id = etCustom.editableText.toString()
                if (TextUtils.isEmpty(id)) {
                    rbCustomPre.isChecked = false
                    T.show("请先输入项目id")
                } else {
                    selectedHost = "https://$id.app-pre.store.example/"
                    rbCustomTest.isChecked = false
                    rgHosts.clearCheck()
                    rgHostsHistory.clearCheck()
                }
            }
        }

        btnSave.setOnClickListener {
            // Rapid repeat taps are ignored, so saveHost and the relaunch it schedules are not
            // triggered twice.
            if (FastClickJudge.isFastClick()) {
                return@setOnClickListener
            }
            saveHost()
        }
    }
}
