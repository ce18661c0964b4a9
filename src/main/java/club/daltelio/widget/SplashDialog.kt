/*
 * Shows a full-screen dialog with a cached splash ad image and a "skip" label carrying a seconds
 * countdown. onCreateView asks SplashAdsPresenter for an available ad. With an ad, it wires the
 * image and skip clicks and then calls showSplashImage, which loads the image file and starts a
 * chain of one-second main-thread callbacks that closes the dialog at zero. The jumped flag stops
 * that chain once the user clicks. dismiss() clears the static showing flag and runs each
 * registered listener after that listener's own delay; onStart makes the window full-screen.
 */
package club.daltelio.widget

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseDialogFragment
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.splashads.model.SplashAdsItemData
import club.daltelio.ui.splashads.presenter.SplashAdsPresenter
import club.daltelio.utils.MDFive
import club.daltelio.utils.StorageUtils
import club.daltelio.utils.UriUtils
import java.io.File
import java.util.Hashtable
import java.util.concurrent.TimeUnit

open class SplashDialog : BaseDialogFragment() {

    private var skipView: TextView? = null
    private var imageView: ImageView? = null
    /**
     * Set by either click so that pending countdown callbacks return without touching the label or
     * dismissing again.
     */
    private var jumped = false
    private var adsData: SplashAdsItemData? = null
    private val presenter = SplashAdsPresenter()
    /**
     * Listeners are run and then removed on the first dismiss(), so a later dismiss() call does
     * not fire them again.
     */
    private var dismissListeners = ArrayList<SplashDialogDismissListener>()

    private fun showSplashImage(adsData: SplashAdsItemData) {
        // The cache file name is the MD5 of the image URL under the ads directory, so the file
        // must have been downloaded before the dialog opens.
        val filePath = StorageUtils.getAdsPath(FFApplication.getInstance()) + MDFive.md5ForString(adsData.imageUrl)!!
        val file = File(filePath)
        if (file.exists()) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            imageView?.setImageBitmap(bitmap)
            // Falls back to the literal text "null" when the label or its text is missing.
            val baseText = skipView?.text?.toString() ?: "null"
            skipView?.text = String.format("%s %d", baseText, adsData.showSeconds)
            // For showSeconds = 3 the label reads "base 3", then "base 2" and "base 1" at
            // one-second steps, and the dialog closes at the third second.
            scheduleCountdown(baseText, adsData.showSeconds - 1)
            performanceRecorder.stop()
        } else {
            // A missing image file closes the dialog at once instead of showing an empty ad.
            dismiss()
        }
    }

    // Updates the skip label once per second and closes the dialog when the countdown ends
    private fun scheduleCountdown(baseText: String, delaySeconds: Int) {
        ThreadUtils.runOnMainThreadDelayed({
            if (jumped) {
                return@runOnMainThreadDelayed
            }
            // Dismisses when this callback received 0; otherwise it queues the next tick with one
            // less before updating the label.
            if (delaySeconds < 1) {
                this.dismiss()
            } else {
                scheduleCountdown(baseText, delaySeconds - 1)
            }
            skipView?.text = String.format("%s %d", baseText, delaySeconds)
        }, 1000, TimeUnit.MILLISECONDS)
    }

    override fun dismiss() {
        // Cleared here on every close path; it is set to true only through setSplashShowing.
        sShowing = false
        dismissAllowingStateLoss()
        if (context is MainActivity) {
            StatAddEventUtil.reportImpression(context as MainActivity)
        }
        // Each listener gets its own delay in milliseconds, and the dialog property is read when
        // that delayed callback runs.
        dismissListeners.forEach { listener ->
            ThreadUtils.runOnMainThreadDelayed({
                listener.onDismissListener.onDismiss(dialog)
            }, listener.time, TimeUnit.MILLISECONDS)
        }
        dismissListeners.clear()
    }

    override fun dismissAllowingStateLoss() {
        // Without a fragment manager the dialog is not attached yet. The close is retried every
        // second for as long as the dialog is showing.
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss()
        } else {
            ThreadUtils.runOnMainThreadDelayed({
                if (dialog?.isShowing == true) {
                    dismissAllowingStateLoss()
                }
            }, 1000, TimeUnit.MILLISECONDS)
        }
    }

    override fun initTrace() {
        super.initTrace()
    }

    override fun initView() {
        super.initView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash_ads
    }

    protected fun setFullScreen() {
        //set dialog full-screen
        val currentDialog = dialog!!
        val window = currentDialog.window
        if (window != null) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.decorView.setPadding(0, 0, 0, 0)
            window.decorView.setBackgroundColor(Color.WHITE)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            // From API 28 the content may extend into the display cutout along the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val cutoutParams = window.attributes
                cutoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = cutoutParams
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
            // Applies the MATCH_PARENT width and height last, after any cutout setting.
            window.attributes = layoutParams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created to take effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A null result takes the else branch, which returns no view and closes the dialog after
        // 1100 ms.
        val adsData: SplashAdsItemData? = SplashAdsPresenter.getAvailableAd(requireContext())
        return if (adsData != null) {
            val view = inflater.inflate(R.layout.activity_splash_ads, container, false)
            imageView = view?.findViewById(com.ixrera.R.id.splash_ads_image)
            imageView?.setOnClickListener {
                // With no jump URL the dialog closes right away. The event is still reported and
                // the delayed close is still posted.
                if (TextUtils.isEmpty(this.adsData?.jumpUrl)) {
                    this@SplashDialog.dismiss()
                }
                StatAddEventUtil.reportEvent(
                    skipView,
                    2,
                    this@SplashDialog,
                    Hashtable<String, String?>().apply {
                        put("jump", this@SplashDialog.adsData?.jumpUrl)
                    } as Hashtable<String, Any>
                )
                jumped = true
                UriUtils.openUrl(context, this@SplashDialog.adsData?.jumpUrl)
                // The 50 ms delay lets openUrl start before the dialog closes.
                Handler().postDelayed(
                    {
                        this@SplashDialog.dismiss()
                    },
                    50
                )
            }
            skipView = view?.findViewById(com.ixrera.R.id.skip)
            skipView?.setOnClickListener {
                jumped = true
                StatAddEventUtil.reportEvent(skipView, 1, this)
                this@SplashDialog.dismiss()
            }
            // Stored before showSplashImage so that the click handlers read the same ad.
            this.adsData = adsData
            showSplashImage(adsData)
            // Preloading runs only after the current ad has been put on screen.
            presenter.preload(presenter.readCachedData())
            setLayoutResId(36)
            view?.setTag(R.id.module_id, 1)
            view
        } else {
            ThreadUtils.runOnMainThreadDelayed({
                dismiss()
            }, 1100, TimeUnit.MILLISECONDS)
            setLayoutResId(35)
            null
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }


    override fun onStart() {
        super.onStart()
        setFullScreen()
    }

    fun addDismissListener(onDismissListener: SplashDialogDismissListener) {
        dismissListeners.add(onDismissListener)
    }

    companion object {

        /**
         * Held in the companion object, so it is shared by every SplashDialog instance.
         */
        private var sShowing = false

        fun isSplashShowing(): Boolean {
            return sShowing
        }

        fun setSplashShowing(showing: Boolean) {
            sShowing = showing
        }
    }
}
