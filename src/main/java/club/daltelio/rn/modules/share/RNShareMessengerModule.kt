/*
 * Sends shares to Messenger. Link and image shares go to the ShareUtil Messenger calls, each given
 * the CallbackManager passed in at construction, while raw share data takes the base class's
 * JSON-to-text path.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent
import com.facebook.CallbackManager

class RNShareMessengerModule(private val callbackManager: CallbackManager) : RNShareCommonModule<String>(){

    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        ShareUtil.shareMessenger(activity, shareContent, callbackManager, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        // Only the bitmaps are passed on; shareContent goes unused for image shares.
        ShareUtil.shareMessengerImages(activity, bitmapList, callbackManager, shareListener)
    }

    override fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        shareByDefault(activity, data, shareListener)
    }

}
