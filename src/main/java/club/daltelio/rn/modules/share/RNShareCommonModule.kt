package club.daltelio.rn.modules.share

import android.app.Activity
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.ui.share.BaseShareListenerImpl
import club.daltelio.ui.share.ShareUtil
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.web.module.share.ShareCommonModule

/**
 * Every RN share module passes null to the ShareCommonModule constructor and supplies its own
 * share calls.
 */
abstract class RNShareCommonModule<T> : ShareCommonModule<T>(null) {
    abstract fun shareData(activity: Activity, data: String?, shareListener: BaseShareListenerImpl)

    /**
     * The common default share: the data, as share JSON, goes to the system share sheet as text
     * and names no app.
     */
    fun shareByDefault(activity: Activity, data: String?, shareListener: BaseShareListenerImpl) {
        val shareContent = JsonUtil.getInstance().parseJson(data, ShareContent::class.java) ?: return
        ShareUtil.shareText(activity, shareContent, shareListener)
    }
}
