/*
 * Tries an update through the in-app update flow of the Play Core library and tells the caller
 * through a Boolean callback whether that path can proceed. requestUpdate checks the platform
 * version, maps the force flag to the immediate or flexible update type, and waits for the one
 * shared update-info task. When an update of that type is allowed, startUpdateFlow gets the update
 * PendingIntent by reflection and launches it for a result. A false callback tells the caller to
 * use another route.
 */
package club.daltelio.ui.versionupdate

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.os.Build
import club.daltelio.FFApplication
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.BaseActivity
import com.blankj.utilcode.util.LogUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

object PlayUpdater {
    private val appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(FFApplication.instance)

    /**
     * The task is requested once, when the object is first used. Every call adds listeners to this
     * same task, so all callers see that one result.
     */
    private val appUpdateInfoTask: Task<AppUpdateInfo> =
        appUpdateManager.appUpdateInfo

    @JvmStatic
    fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager
    }

    fun requestUpdate(isForce: Boolean, activity: BaseActivity, callback: (Boolean) -> Unit) {

        // Below Lollipop this path is never tried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback(false)
            return
        }

        val updateType =
            if (isForce) {
                AppUpdateType.IMMEDIATE
            } else {
                AppUpdateType.FLEXIBLE
            }

        // Both conditions must hold. An available update whose type is not allowed still counts as
        // unavailable.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable =
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(updateType)
            if (isUpdateAvailable) {
                startUpdateFlow(isForce, appUpdateInfo, activity, updateType, callback)
            } else {
                StatAddEventUtil.reportAppUpdate("play_unavailable", isForce)
                // The value is always false in this branch.
                callback(isUpdateAvailable)
            }
        }

        appUpdateInfoTask.addOnFailureListener { e ->
            StatAddEventUtil.reportAppUpdate("play_error", isForce)
            callback(false)
        }

    }

    @SuppressLint("CheckResult")
    private fun startUpdateFlow(
        enforce: Boolean,
        appUpdateInfo: AppUpdateInfo,
        activity: BaseActivity,
        @AppUpdateType updateType: Int,
        onSuccess: (Boolean) -> Unit
    ) {
        try {
            // The intent is fetched by reflection on a declared method that takes the update type.
            // A missing method or a failed cast lands in the catch, which reports false.
            val getIntent = appUpdateInfo.javaClass.getDeclaredMethod("a", Int::class.java)
            getIntent.isAccessible = true
            val pendingIntent = getIntent.invoke(appUpdateInfo, updateType) as PendingIntent

            val intentSender = pendingIntent.intentSender
            StatAddEventUtil.reportAppUpdate("show_play_dialog", enforce)
            // AvoidOnResult launches the intent sender and emits the activity result to this
            // subscriber.
            val avoidOnResult = AvoidOnResult(activity)
            avoidOnResult.startIntentSenderForResult(intentSender)
                .subscribe({
                    if (it.resultCode == Activity.RESULT_OK) {
                        // After a flexible update is accepted, a listener completes the install
                        // once the download finishes. Accepting an immediate update invokes no
                        // callback.
                        if (!enforce) {
                            appUpdateManager.registerListener {
                                if (it.installStatus() == InstallStatus.DOWNLOADED) {
                                    getAppUpdateManager().completeUpdate()
                                    StatAddEventUtil.reportAppUpdate("play_install", enforce, it.installStatus())
                                } else {
                                    StatAddEventUtil.reportAppUpdate("play_install", enforce, it.installStatus())
                                }
                            }
                        }
                    } else {
                        // Only a cancelled forced update calls back with false, which lets the
                        // caller fall back. A cancelled flexible update only reports the event.
                        if (enforce) {
                            StatAddEventUtil.reportAppUpdate("cancel_play", enforce)
                            onSuccess(false)
                        } else {
                            StatAddEventUtil.reportAppUpdate("cancel_play", enforce)
                        }
                    }

                }) {
                }
        } catch (e: Exception) {
            ActionLog.log("play_request", e.message)

            LogUtils.e(e)
            onSuccess(false)
        }

    }

}
