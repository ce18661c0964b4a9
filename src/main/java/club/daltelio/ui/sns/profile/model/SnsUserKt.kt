@file:JvmName("SnsUserKt")

package club.daltelio.ui.sns.profile.model

import club.daltelio.baselibrary.widget.VerifyAvatarView
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo

/**
 * Any positive influencerTag turns the flag on; the ranking is mapped through fromValue.
 */
fun VerifyAvatarView.bindUser(weeklyUserInfo: UserWeeklyCharmInfo) {
    val user = weeklyUserInfo.apiSnsUser
    bind(
        user.avatar,
        user.userName,
        user.influencerTag > 0,
        VerifyAvatarView.fromValue(weeklyUserInfo.ranking)
    )
}
