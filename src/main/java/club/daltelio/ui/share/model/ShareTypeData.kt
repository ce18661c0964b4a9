/*
 * Mutable holder for a share target's type code plus the text, image string and color used to
 * display it. The companion's target codes run from 1 to 4, so the default shareType of 0 matches
 * none of them.
 */
package club.daltelio.ui.share.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * 分享的类型数据和展示的数据
 */
class ShareTypeData : NoProguard {

    var shareType = 0

    var shareTypeContent: String? = null

    //图片内容+背景颜色
    var imageStr: String? = null
    var imageStrColor: Int = 0

    override fun toString(): String {
        return "ShareTypeData(shareType=$shareType, shareTypeContent=$shareTypeContent, imageStr=$imageStr, imageStrColor=$imageStrColor)"
    }


    companion object {
        const val SHARE_TYPE_FACEBOOK = 1
        const val SHARE_TYPE_WHATSAPP = 2
        const val SHARE_TYPE_MESSENGER = 3
        const val SHARE_TYPE_MORE = 4
    }

}
