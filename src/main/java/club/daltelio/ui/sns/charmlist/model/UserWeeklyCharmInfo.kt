/*
 * One user's weekly charm entry: profile, score and ranking position.
 */
package club.daltelio.ui.sns.charmlist.model

import club.daltelio.ui.sns.profile.model.SnsUser

class UserWeeklyCharmInfo constructor(
    val apiSnsUser: SnsUser,
    val score: Int,
    val ranking: Int)
