/*
 * Turns a cfprime link whose path is /native_rn into a launch of a React Native screen host,
 * returning true when it takes the link and false otherwise. Each query value goes into a Bundle
 * that is passed as initial properties. openType=modal swaps RNActivity for a transparent variant,
 * and animType picks the activity transition.
 */
package club.daltelio.routerinterceptors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.R
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity
import club.daltelio.rn.RNTransparentActivity

object RNRouterInterceptor : BaseRouterInterceptor {

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (url.scheme == "cfprime" && path == "/native_rn") {
            val type = url.getQueryParameter("openType") ?: "default"
            val anim = url.getQueryParameter("animType") ?: "right"
            val params = Bundle()
            val initialPage = url.getQueryParameter("initialPage") ?: ""
            // A link with a missing or empty initialPage is not taken, so other interceptors can
            // still handle it.
            if (initialPage == "") {
                return false
            }

            params.putString("url", url.toString())
            // Every query value is copied as a string, including initialPage, openType and
            // animType. A query name "url" would replace the full link stored just above.
            url.queryParameterNames.forEach {
                params.putString(it, url.getQueryParameter(it))
            }

            val intent = Intent(context, RNActivity::class.java)
            intent.putExtra("initialProperties", params)
            intent.putExtra("initialPage", initialPage)
            if (type == "modal") {
                intent.putExtra("transparent", true)
                intent.setClass(context, RNTransparentActivity::class.java)
            }

            val isActivity = context is Activity
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!isActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            // The default transition is cleared first. An unknown animType, or a modal launch,
            // therefore opens with no animation.
            if (isActivity) {
                (context as Activity).overridePendingTransition(0, 0)
            }

            // For example, animType=top gives base_slide_to_top for the new screen and
            // base_slide_no_change for the old one.
            if (type != "modal" && isActivity) {
                when (anim) {
                    "top" -> (context as Activity).overridePendingTransition(
                            R.anim.base_slide_to_top,
                            R.anim.base_slide_no_change)
                    "bottom" -> (context as Activity).overridePendingTransition(
                            R.anim.base_slide_to_bottom,
                            R.anim.base_slide_no_change)
                    "right" -> (context as Activity).overridePendingTransition(
                            R.anim.base_slide_from_right,
                            R.anim.base_slide_no_change)
                    "left" -> (context as Activity).overridePendingTransition(
                            R.anim.base_slide_from_left,
                            R.anim.base_slide_no_change)
                    "fade" -> (context as Activity).overridePendingTransition(
                            R.anim.base_fade,
                            R.anim.base_slide_no_change)
                    "no" -> (context as Activity).overridePendingTransition(0, 0)
                }
            }
            return true
        }
        return false
    }
}
