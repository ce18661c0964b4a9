/*
 * Counts title clicks and, past a threshold, leads to the debug panel by one of three routes
 * chosen by debug flags; clickCount is shared between onTitleClick and the handler's reset
 * message.
 */
package club.daltelio.ui.setting.presenter

import android.content.Intent
import android.os.Handler
import android.os.Message

import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.debug.DebugPanelActivity
import club.daltelio.ui.debug.DebugVerifyDialogUtils
import club.daltelio.ui.setting.contract.SelCountryContract

import com.yy.android.library.kit.util.toast.T

class SelCountryPresenter(view: SelCountryContract.View) : BasePresenter<SelCountryContract.View>(view), SelCountryContract.Presenter {

    /**
     * Not a count limit: used only as the what code of the delayed reset message.
     */
    private val clickLimit = 100000
    private var debugDialog: DebugVerifyDialogUtils? = null
    /**
     * The handler is bound to the looper of the thread that builds the presenter.
     */
    private val handler = Handler(Handler.Callback { msg -> onClickCountMessage(this, msg) })
    private var clickCount = 0

    companion object {
        private fun onClickCountMessage(presenter: SelCountryPresenter, msg: Message): Boolean {
            if (msg.what == presenter.clickLimit) {
                presenter.clickCount = 0
            }
            // Returning false lets the handler's own handleMessage run as well.
            return false
        }
    }

    private fun showDebugEntry() {
        if (AppManager.isDebugEnabled()) {
            T.show("请使用界面上的浮动锤子图标进入debug面板")
        } else if (PreferenceStorageUtils.getInstance().isDebugState) {
            view.context.startActivity(Intent(view.context, DebugPanelActivity::class.java))
        } else {
            // Requires view.context to be a BaseActivity; the dialog is kept so dismissDebugDialog
            // can close it later.
            debugDialog = DebugVerifyDialogUtils().show(view.context as BaseActivity, object : DebugVerifyDialogUtils.DebugVerifyInterface {
                override fun onPasswordVerified() {
                    view.context
                            .startActivity(Intent(view.context, DebugPanelActivity::class.java))
                }

                override fun onCancelled() {
                }
            })
        }
    }

    override fun dismissDebugDialog(activity: BaseActivity) {
        debugDialog?.dismiss(activity)
    }

    // Repeated title clicks open the debug entry; the count resets after 2 seconds without a click
    override fun onTitleClick() {
        // Cancels the pending reset so the count carries over from the previous click.
        handler.removeCallbacksAndMessages(null)
        clickCount += 1
        // Threshold, shadowing the field: with either debug flag set, 3 clicks suffice, else 30;
        // e.g. the 30th click with each gap under 2s opens the entry and resets the count to 0.
        val clickCount = if (AppManager.isDebugEnabled() || PreferenceStorageUtils.getInstance().isDebugState) {
            3
        } else {
            30
        }
        if (this.clickCount >= clickCount) {
            this.clickCount = 0
            showDebugEntry()
        } else {
            handler.sendEmptyMessageDelayed(clickLimit, 2000)
        }
    }
}
