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
   * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
   * it.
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
    // Off the main thread, the show is posted to the main looper.
    if (isMainThread()) {
      showCurrentToast()
    } else {
      AndroidSchedulers.mainThread().scheduleDirect { showCurrentToast() }
    }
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
    if (isMainThread()) {
      currentToast?.setText(text)
      showCurrentToast()
    } else {
      // The text is set inside the posted task, so setText also runs on the main thread.
      AndroidSchedulers.mainThread().scheduleDirect { setTextAndShow(text) }
    }
  }

  private fun setTextAndShow(text: String) {
    currentToast?.setText(text)
    show()
  }

  private fun isMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
  }

  private fun showCurrentToast() {
    show()
  }

  /**
   * Failures from show() are logged and not rethrown.
   */
  private fun show() {
    try {
      currentToast?.show()
    } catch (throwable: Exception) {
      throwable.logException()
    }
  }
}
