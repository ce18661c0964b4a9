/*
 * Sends shares to Twitter. Link shares go through TwitterShareUtils, while image shares go to
 * ShareUtil's to-app call with the package and missing-app message below. Raw share data takes the
 * base class's text path.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.TwitterShareUtils
import club.daltelio.ui.share.model.ShareContent

class RNShareTwitterModule : RNShareCommonModule<String>(){
    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {

        // This call gets no package name or missing-app message, so those two helpers serve only
        // the image path.
        TwitterShareUtils.shareToTwitter(activity, shareContent, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        // bitmapList is not passed on; only shareContent reaches ShareUtil.
        ShareUtil.shareImagesToApp(activity, getTargetPackage(), getNotInstalledMessage(), shareContent, shareListener)
    }

    override fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        shareByDefault(activity, data, shareListener)
    }


    fun getNotInstalledMessage(): String = FFApplication.instance.getString(R.string.twitter_not_install)

    fun getTargetPackage(): String = "com.twitter.android"


}
