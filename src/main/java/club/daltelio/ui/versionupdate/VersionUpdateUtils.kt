/*
 * Decides whether the running app version is older than the normal or forced server version, then
 * asks Play Core for an update and shows a store-link dialog only when that path declines. Whether
 * a dialog has been shown is tracked in a flag, and the last dialog is held weakly so it can be
 * dismissed before a new one appears. A forced dialog cannot be cancelled, has no negative button,
 * and stays open after its update button is tapped.
 */
package club.daltelio.ui.versionupdate

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.vercompare.VersionCompare
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.utils.MarketUtil
import com.blankj.utilcode.util.AppUtils
import java.lang.ref.WeakReference

object VersionUpdateUtils {
    /**
     * Set when a dialog is shown. While it is true, further non-forced dialogs are skipped.
     */
    private var dialogShowing = false

    /**
     * Held weakly so this object does not keep a dialog, and through it the activity, alive.
     */
    private var dialogRef = WeakReference<Dialog>(null)

    fun checkVersion(bizVersion: String?, forceBizVersion: String?, activity: BaseActivity) {
        try {
            if (TextUtils.isEmpty(bizVersion) && TextUtils.isEmpty(forceBizVersion)) {
                return
            }

            var appVer = AppUtils.getAppVersionName()
            // Every "d" in the name is removed, so "1.2.3d" becomes "1.2.3".
            if (appVer.endsWith("d")) {
                appVer = appVer.replace("d", "")
            }
            var showUpgrade = false
            // A comparison that throws, for example on a malformed version, leaves the flag false
            // instead of aborting the check.
            try {
                if (!TextUtils.isEmpty(bizVersion) && VersionCompare.isLessThan(appVer, bizVersion)) {
                    showUpgrade = true
                }
            } catch (e: Exception) {
            }
            var forceUpgrade = false
            try {
                // The force check is independent of the first one. With app 1.0, bizVersion 1.1
                // and forceBizVersion 0.9, the upgrade is shown but not forced.
                if (!TextUtils.isEmpty(forceBizVersion) && VersionCompare.isLessThan(appVer, forceBizVersion)) {
                    showUpgrade = true
                    forceUpgrade = true
                }
            } catch (e: Exception) {
            }

            if (showUpgrade) {
                StatAddEventUtil.reportAppUpdate("update_start", forceUpgrade)
                // The dialog is shown only when Play Core calls back with false.
                PlayUpdater.requestUpdate(forceUpgrade, activity) {
                    if (!it) {
                        showUpdateDialog(forceUpgrade, activity)
                    }
                }
            }

        } catch (e: Exception) {
            ActionLog.log("version_info", e.message)
            e.printStackTrace()
        }
    }

    fun showUpdateDialog(enforce: Boolean, baseView: IBaseView) {
        if (!baseView.isAlive()) {
            return
        }
        // The cast assumes the view is a BaseActivity.
        val baseActivity = baseView as BaseActivity
        if (baseActivity.isFinishing || baseActivity.isDestroyed) {
            return
        }

        // A forced request always shows, replacing any earlier dialog.
        if (!enforce && dialogShowing) {
            return
        }

        try {
            // Closes a previous dialog so at most one stays on screen.
            dialogRef.get()?.dismiss()
        } catch (e: Exception) {

        }

        baseActivity.context
        val builder =
            AlertDialog.Builder(baseActivity)
                .setMessage(R.string.update_message_prompt)
                .setPositiveButton(
                    R.string.update_btn
                ) { dialog, which -> onPositiveClick(baseView, enforce, dialog, which) }
                .setCancelable(!enforce)
                .setOnDismissListener { dialog -> onDialogDismissed(enforce, dialog) }

        // A forced dialog gets no cancel button.
        if (!enforce) {
            builder.setNegativeButton(
                R.string.update_cancel, DialogInterface
                    .OnClickListener
                    { dialog, which -> onNegativeClick(baseView, enforce, dialog, which) })
        }
        val dialog = builder.show()
        dialogShowing = true
        val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Setting the button's own click listener after layout replaces the dialog's default
        // handler, which would otherwise dismiss the dialog. This keeps a forced dialog open after
        // the store is opened.
        positiveBtn.let {
            it?.post { setupButtonListener(it, baseView, enforce, dialog) }
        }

        StatAddEventUtil.reportAppUpdate("show_dialog", enforce)
        try {
            dialogRef = WeakReference<Dialog>(dialog)
        } catch (e: java.lang.Exception) {
        }
    }

    private fun setupButtonListener(
        positiveBtn: Button,
        activity: IBaseView,
        enforce: Boolean,
        dialog: AlertDialog
    ) {
        positiveBtn.setOnClickListener { onUpdateClick(activity, enforce, dialog, it) }
    }

    /**
     * Opens the store only while the view is alive. The dialog is closed only in the non-forced
     * case.
     */
    private fun onUpdateClick(activity: IBaseView, forceUpgrade: Boolean, dialog: AlertDialog, it: View?) {
        if (activity.isAlive()) {
            if (!forceUpgrade) {
                dialog.dismiss()
            }
            MarketUtil.openMarket(activity as Context)
            StatAddEventUtil.reportAppUpdate("to_play", forceUpgrade)
        }
    }

    /**
     * Handles the builder's positive click until setupButtonListener replaces it.
     */
    private fun onPositiveClick(activity: IBaseView, enforce: Boolean, dialog: DialogInterface?, which: Int) {
        if (activity.isAlive()) {
            if (!enforce) {
                dialog?.dismiss()
            }
            MarketUtil.openMarket(activity as Context)
            StatAddEventUtil.reportAppUpdate("to_play", enforce)
        }
    }

    private fun onNegativeClick(activity: IBaseView, enforce: Boolean, dialog: DialogInterface?, which: Int) {
        if (activity.isAlive() && !enforce) {
            dialog?.dismiss()
        }
        StatAddEventUtil.reportAppUpdate("cancel", enforce)
    }

    /**
     * Runs on every dismissal, clears the held reference, and records the event as a cancel.
     */
    private fun onDialogDismissed(enforce: Boolean, dialogInterface: DialogInterface?) {
        try {
            dialogRef.clear()
        } catch (e: Exception) {
        }
        StatAddEventUtil.reportAppUpdate("cancel", enforce)
    }
}
