/*
 * Pairs a dismiss callback with a delay in milliseconds that SplashDialog.dismiss waits before
 * invoking it. Equality and hashing use both fields, so the same callback registered with two
 * different delays counts as two distinct entries.
 */
package club.daltelio.widget

import android.content.DialogInterface

class SplashDialogDismissListener(var onDismissListener: DialogInterface.OnDismissListener, var time: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplashDialogDismissListener) return false

        if (onDismissListener != other.onDismissListener) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = onDismissListener.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "SplashDialogDismissListener(onDismissListener=$onDismissListener, time=$time)"
    }
}
