/*
 * Groups the note-related payloads that one response may carry. Every field is nullable and
 * mutable, so callers must check whichever field they read.
 */
package club.daltelio.ui.sns.index.model

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.profile.model.SnsUser

data class SnsResponseData(
    var md5: String?,
    /**
     * 笔记列表
     */
    var noteList: List<SnsNote>?,

    /**
     * 笔记详情
     */
    var noteInfo: SnsNote?,
    /**
     * 用户信息
     */
    var userInfo: SnsUser?,
    /**
     * 广告列表
     */
    var noteAdvs: List<ApiNoteAdv>?
) : NoProguard
