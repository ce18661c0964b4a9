/*
 * Launch screen with no layout that starts a timer, begins a default RN update check and then
 * hands start-up to InitializePresenter. A launcher start that is not the task root finishes at
 * once, so tapping the launcher icon does not stack another splash on the existing task. The
 * top-level splashShown flag is set only when the screen proceeds.
 */
package club.daltelio.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.ui.splash.presenter.InitializeContract
import club.daltelio.ui.splash.presenter.InitializePresenter

@PageId(35)
class SplashActivity : BaseMVPActivity<InitializeContract.Presenter>(), InitializeContract.View {

    override fun createPresenter(): InitializeContract.Presenter = InitializePresenter(this)

    override fun shouldRouteBackOnFinish() = false
    override fun shouldUseStatusBarCompat() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The timer and the update check start before super.onCreate, so both cover base-class
        // setup.
        performanceRecorder.start();
        RNUpdateManager.checkUpdateDefault();

        super.onCreate(savedInstanceState)
        if (!isTaskRoot) {
            intent?.apply {
                val action = this.action
                if (hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                    finish()
                    return
                }
            }
        }
        // Set only after the duplicate-launch check passes, so an instance that finishes early
        // leaves it unchanged.
        splashShown = true
        presenter.initialize(this)
        performanceRecorder.stop();
        logPageRenderEnd();
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Unlike the setup screen, back finishes this screen on key down and consumes the
                // event.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    finish()
                    true
                } else
                    super.onKeyDown(keyCode, event)
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun onRestart() {
        super.onRestart()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}

/**
 * Process-wide flag that stays false until a SplashActivity gets past its duplicate-launch check;
 * nothing here resets it.
 */
var splashShown = false
