/*
 * Wraps a ShareCommonModule<String> so share events reach the page's bridge callback. onShareStart
 * sends code 2 through sendFailure. onShareFailed sends code 1 with the message through
 * sendResult. onSaveImage sends code 0 through sendCancel.
 */
@file:JvmName("ShareCommonModuleKt")

package club.daltelio.ui.web.module.share

import club.daltelio.ui.share.BaseShareListenerImpl

import com.github.lzyzsd.jsbridge.CallBackFunction

fun createListener(callback: CallBackFunction?, shareCommonModule: ShareCommonModule<String>): BaseShareListenerImpl {
    return object : BaseShareListenerImpl() {
        override fun onShareStart() {
            shareCommonModule.sendFailure(callback)
        }

        override fun onShareFailed(errorCode: Int, message: String) {
            shareCommonModule.sendResult(message, callback)
        }

        override fun onSaveImage() {
            shareCommonModule.sendCancel(callback)
        }
    }
}
