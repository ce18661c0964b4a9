/*
 * Gson-mapped page of weekly charm rankings: ranked users, a background image, start and end
 * times, and whether an earlier page exists.
 */
package club.daltelio.ui.sns.charmlist.model

import com.google.gson.annotations.SerializedName

class CharmingPageData constructor(@SerializedName("apiSnsCharmUserInfos")
                                          val userList: List<UserWeeklyCharmInfo>,
                                          val backgroundImg: String,
                                          val startTime: String,
                                          val endTime: String,
                                          val hasPre: Boolean
)
