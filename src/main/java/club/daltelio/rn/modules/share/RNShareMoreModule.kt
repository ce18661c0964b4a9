/*
 * Shares without naming any app. Link shares and raw share data both end at ShareUtil.shareText,
 * so the system share sheet shows the choice of app.
 */
package club.daltelio.rn.modules.share

import android.app.Activity
import android.graphics.Bitmap
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent

class RNShareMoreModule : RNShareCommonModule<String>(){
    override fun shareLink(activity: Activity, shareContent: ShareContent,
                           shareListener: BaseShareListenerImpl) {
        // Makes the same call as shareByDefault, but the content is already parsed, so there is no
        // JSON step and no early return.
        ShareUtil.shareText(activity, shareContent, shareListener)
    }

    override fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        shareByDefault(activity, data, shareListener)
    }

    override fun shareImages(activity: Activity, shareContent: ShareContent,
                             bitmapList: List<Bitmap>, shareListener: BaseShareListenerImpl) {

    }

}
