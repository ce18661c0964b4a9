/*
 * A web page activity that restarts itself whenever it is paused without having called finish, so
 * it stays in front.
 */
package club.daltelio.ui.privacy

import club.daltelio.ui.web.CommonWebPageActivity

class TopCommonWebPageActivity : CommonWebPageActivity() {
    private var finishCalled = false
    override fun finish() {
        finishCalled = true
        super.finish()
    }

    override fun onPause() {
        if (!finishCalled) {
            startActivity(intent)
        }
        super.onPause()
    }
}
