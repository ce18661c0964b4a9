/*
 * Wraps an AlertDialog in an Observable, and each subscription builds and shows a new dialog on
 * the subscribing thread. The buttons emit their codes, and AlertDialog closes itself after a
 * button click. That fires the dismiss listener, so tapping positive emits 1, then 0, then
 * completes. Disposing the subscription dismisses the dialog through setCancellable.
 */
package club.daltelio.baselibrary.rx

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes
import io.reactivex.Observable

/**
 * Emits 0 when the dialog is dismissed, 1 on the positive button and 2 on the negative button.
 */
object RxAlertDialog {

    fun show(context: Context,
              @StringRes titleRes: Int? = null,
              @StringRes messageRes: Int? = null,
              message: String? = null,
              @StringRes positiveRes: Int? = null,
              @StringRes negativeRes: Int? = null): Observable<Int> {
        return Observable.create { emitter ->
            val builder = AlertDialog.Builder(context)
                    .setOnDismissListener {
                        emitter.onNext(0)
                        emitter.onComplete()
                    }
            titleRes?.let { builder.setTitle(it) }
            messageRes?.let { builder.setMessage(it) }
            // Set after messageRes, so the string replaces the resource when both are given.
            message?.let { builder.setMessage(it) }
            positiveRes?.let { builder.setPositiveButton(it) { _, _ -> emitter.onNext(1) } }
            negativeRes?.let { builder.setNegativeButton(it) { _, _ -> emitter.onNext(2) } }
            val dialog = builder.show()

            emitter.setCancellable { dialog.dismiss() }
        }

    }


}
