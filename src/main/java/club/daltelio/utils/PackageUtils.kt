/*
 * Reports whether a package is installed by asking the package manager for its info: an empty name
 * returns false at once, and any throwable, such as a not-found error, also yields false.
 */
package club.daltelio.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils

import kotlin.jvm.JvmStatic

class PackageUtils {
    companion object {
        @JvmStatic
        fun isPackageInstalled(context: Context, pkgName: String): Boolean {
            if (TextUtils.isEmpty(pkgName)) {
                return false
            }

            var packageInfo: PackageInfo? = null

            try {
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            return packageInfo != null
        }
    }
}
