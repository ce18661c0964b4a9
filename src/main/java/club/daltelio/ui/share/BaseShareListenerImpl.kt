package club.daltelio.ui.share

import club.daltelio.ui.share.view.ShareListener

/**
 * Every callback is a no-op, so an open subclass overrides only those it needs.
 */
open class BaseShareListenerImpl : ShareListener {
    override fun onShareDismiss() {

    }

    override fun onShareFailed(errorCode: Int, message: String) {

    }

    override fun onShareStart() {

    }

    override fun onSaveImage() {

    }
}
