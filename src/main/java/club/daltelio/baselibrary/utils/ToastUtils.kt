/*
 * Shows short toasts from any thread, reusing one Toast so each new message replaces the text of
 * the current one rather than queueing another. Calls made off the main thread are re-posted to it
 * through the RxAndroid scheduler before the toast is touched.
 */
package club.daltelio.baselibrary.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.extention.logException
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressLint("StaticFieldLeak")
object ToastUtils {

  /**
   * Created on the first call and reused after that; only touched on the main thread.
   */
  private var currentToast: Toast? = null

  private var appContext: Context = BaseApplication.instance

  @JvmStatic
  fun showStringRes(@StringRes text: Int) {
    if (!isMainThread()) {
      AndroidSchedulers.mainThread().scheduleDirect { showStringRes(text) }
      return
    }
    if (currentToast == null) {
      currentToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT)
    } else {
      currentToast?.setText(text)
    }
    showCurrentToast()
  }

  @JvmStatic
  fun showText(text: String) {
    if (!isMainThread()) {
      AndroidSchedulers.mainThread().scheduleDirect { showText(text) }
      return
    }
    if (currentToast == null) {
      currentToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT)
    }
    currentToast?.setText(text)
    showCurrentToast()
  }

  private fun isMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
  }

  private fun showCurrentToast() {
    show()
  }

  private fun show() {
    // A failure in show is logged and swallowed, so callers never see it.
    try {
      currentToast?.show()
    } catch (throwable: Exception) {
      throwable.logException()
    }
  }
}
