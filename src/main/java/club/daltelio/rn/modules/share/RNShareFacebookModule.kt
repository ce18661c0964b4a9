/*
 * Sends shares to Facebook. Link and image shares go to the ShareUtil Facebook calls, each given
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

class RNShareFacebookModule(private val callbackManager: CallbackManager) : RNShareCommonModule<String>(){
    override fun shareLink(activity: Activity, shareContent: ShareContent, shareListener: BaseShareListenerImpl) {
        ShareUtil.shareFacebookLink(activity, shareContent, callbackManager, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent, bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {
        // Only the bitmaps reach Facebook here; the text and link in shareContent are not used for
        // image shares.
        ShareUtil.shareFacebookImages(activity, bitmapList, callbackManager, shareListener)
    }

    override fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        shareByDefault(activity, data, shareListener)
    }

}
