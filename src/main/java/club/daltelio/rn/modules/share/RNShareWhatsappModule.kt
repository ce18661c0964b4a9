/*
 * Sends shares to WhatsApp by package name. Link and image shares both go to ShareUtil's to-app
 * calls with the package from getTargetPackage and the message from getNotInstalledMessage, while
 * raw share data takes the base class's text path.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent

class RNShareWhatsappModule : RNShareCommonModule<String>(){
    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        ShareUtil.shareLinkToApp(activity, getTargetPackage(), getNotInstalledMessage(), shareContent, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        // bitmapList is not passed on here; only shareContent reaches ShareUtil.
        ShareUtil.shareImagesToApp(activity, getTargetPackage(), getNotInstalledMessage(), shareContent, shareListener)
    }

    override fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        shareByDefault(activity, data, shareListener)
    }


    /**
     * Looked up on each call from the application instance, so no activity is needed to build the
     * message.
     */
    fun getNotInstalledMessage(): String {
        return FFApplication.instance.getString(R.string.whatsapp_not_install)
    }

    fun getTargetPackage(): String {
        return "com.whatsapp"
    }



}
