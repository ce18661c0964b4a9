/*
 * Opens the market detail page for this app's own package; any exception from the launch is logged
 * as a market_to event, shown as a no-market prompt and printed.
 */
package club.daltelio.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.ToastUtils

object MarketUtil {
    /**
     * 打开应用市场的应用详情
     *
     * @param context context
     */
    fun openMarket(context: Context) {
        try {
            val uri = Uri.parse("market://details?id=" + context.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Lets the launch work from a non-Activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (exception: Exception) {
            //如果没装应用市场的话会触发异常
            ActionLog.logEvent("market_to", exception.message)
            ToastUtils.showText(context.resources.getString(R.string.prompt_have_no_market))
            exception.printStackTrace()
        }
    }
}
