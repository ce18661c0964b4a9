/*
 * Gson wrapper for the current user's charm entry, which may be absent.
 */
package club.daltelio.ui.sns.charmlist.model

import com.google.gson.annotations.SerializedName

class UserWeeklyCharmData constructor(
    @SerializedName("apiSnsCharmUserInfo")
    val currentCharmUserInfo: UserWeeklyCharmInfo?
)
