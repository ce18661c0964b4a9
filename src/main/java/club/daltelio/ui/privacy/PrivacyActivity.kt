/*
 * Shows a privacy consent screen and keeps it in front until the user accepts, closes it or opens
 * the policy page. The companion's checkPrivacy runs on a background thread, reads the stored
 * acceptPrivacy value and an experiment_map cookie, and for two experiment variants either marks a
 * logged-in user as accepted or starts this activity with a type extra. Inside the activity the
 * shared actionTaken flag decides whether onPause brings the screen back: each button sets it
 * before leaving, and the web page result callback clears it again. Each button and each creation
 * also reports a statistics event.
 */
package club.daltelio.ui.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerinterceptors.ExperimentMap
import club.daltelio.ui.privacy.presenter.PrivacyContract
import club.daltelio.ui.splashads.presenter.PrivacyPresenter
import club.daltelio.ui.web.CommonWebPageActivity
import kotlinx.android.synthetic.main.activity_privacy_dialog.*

class PrivacyActivity : BaseMVPActivity<PrivacyContract.Presenter>(), PrivacyContract.View {
    // Shared by all three buttons; each click overwrites "et" and "mid" before the map is sent.
    private val statParams = ArrayMap<String, Any>()
    // Registered as a field initializer, because registerForActivityResult must be called before
    // the activity is started; the callback runs when the policy page returns.
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (BaseActivity.getCurrent() != this) {
                // If another activity is in front by then, the consent screen is put back on top.
                relaunch()
            }
            // Cleared so that leaving the screen again without a button action triggers a relaunch
            // in onPause.
            actionTaken = false
        }

    override fun onPostInit() {
        super.onPostInit()
        // Only type 2 shows the close button; type 3 and the default 0 leave it hidden, so
        // accepting is the only way out.
        if (intent.getIntExtra("type", 0) == 2) {
            im_close.visibility = View.VISIBLE
            im_close.setOnClickListener {
                // Set before finish so the following onPause does not relaunch the screen.
                actionTaken = true

                statParams["et"] = "impression"
                statParams["mid"] = "8.66.1.2"
                StatEventManager.addEvent(statParams, this)

                // Close stores 1 and accept stores 0; either differs from -1, so showIfNeeded will
                // not open the screen again.
                PreferenceStorageUtils.getInstance().acceptPrivacy = 1
                finish()
            }
        }


        tv_accept.setOnClickListener {
            PreferenceStorageUtils.getInstance().acceptPrivacy = 0
            actionTaken = true

            statParams["et"] = "click"
            statParams["mid"] = "8.66.1.1"
            StatEventManager.addEvent(statParams, this)

            finish()
        }

        tv_privacy_policy.setOnClickListener {
            // Stays true while the policy page is open so onPause does not relaunch over it; the
            // result callback resets it.
            actionTaken = true

            val intent = Intent(context, CommonWebPageActivity::class.java)
            intent.putExtra("url", "https://app.storefront.example/act/PRIVACYPOLICY.html")
            resultLauncher.launch(intent)

            statParams["et"] = "click"
            statParams["mid"] = "8.66.1.3"
            StatEventManager.addEvent(statParams, this)
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun shouldRouteBackOnFinish(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val m = ArrayMap<String, Any>()
        m["et"] = "impression"
        m["mid"] = "8.66.1.0"
        StatEventManager.addEvent(m, this)
    }

    // The empty body swallows the back key, so back cannot dismiss the screen.
    override fun onBackPressed() {
    }

    override fun onPause() {
        // A pause with no prior button action, such as the user switching away, starts the screen
        // again with its own intent.
        if (!actionTaken) {
            relaunch()
        }
        super.onPause()
    }

    override fun createPresenter(): PrivacyContract.Presenter {
        return PrivacyPresenter()
    }

    override fun shouldUseStatusBarCompat(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_privacy_dialog
    }

    private var actionTaken = false

    companion object {
        /**
         * The check runs through ThreadUtils.runOnBackgroundThread, so the preference and cookie reads, and any
         * startActivity call, happen on that thread.
         */
        fun checkPrivacy(context: Context?) {
            ThreadUtils.runOnBackgroundThread(Runnable {
                showIfNeeded(context)
            })
        }

        private fun showIfNeeded(context: Context?) {
            if (context == null) {
                return
            }

            // -1 means the user has neither accepted nor closed the screen; any other stored value
            // ends the check.
            if (PreferenceStorageUtils.getInstance().acceptPrivacy != -1) {
                return
            }

            val value = CookieHelper.getCookie2("experiment_map")
            val map = JsonUtil.getInstance().parseJson(value, ExperimentMap::class.java)

            // When the cookie yields no map, nothing is shown and nothing is stored.
            if (map != null) {
                // Only this experiment id with variants "3" or "2" acts: a logged-in user is
                // marked as accepted without seeing the screen, otherwise the screen opens with
                // the variant as its type, which decides whether the close button appears.
                if (TextUtils.equals(map.xid, "BbtBcAsdQxOwXeIBi5imZQ")) {
                    if (TextUtils.equals(map.xvar, "3")) {
                        if (LoginHelper.isLoggedIn()) {
                            PreferenceStorageUtils.getInstance().acceptPrivacy = 0
                        } else {
                            val intent = Intent(context, PrivacyActivity::class.java)
                            intent.putExtra("type", 3)
                            context.startActivity(intent)
                        }
                    } else if (TextUtils.equals(map.xvar, "2")) {
                        if (LoginHelper.isLoggedIn()) {
                            PreferenceStorageUtils.getInstance().acceptPrivacy = 0
                        } else {
                            val intent = Intent(context, PrivacyActivity::class.java)
                            intent.putExtra("type", 2)
                            context.startActivity(intent)
                        }
                    } else if (TextUtils.equals(map.xvar, "1")) {

                    } else if (TextUtils.equals(map.xvar, "0")) {

                    }
                }
            }
        }
    }

    // When this activity is current it restarts itself; otherwise the intent's target is rebuilt
    // from the current activity so the screen returns on top. getCurrent must be non-null in that
    // branch or the !! throws, and setClass changes this activity's own intent.
    fun relaunch() {
        if (BaseActivity.getCurrent() == this) {
            startActivity(this.intent)
        } else {
            startActivity(this.intent.setClass(BaseActivity.getCurrent()!!, PrivacyActivity::class.java))
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
