/*
 * Retrofit endpoints for the weekly charm ranking; both post a WeekInfo body and return an
 * Observable of the wrapped response.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmData
import club.daltelio.ui.sns.charmlist.model.WeekInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface CharmApi {

    /**
     * A path that starts with "/" resolves against the host of the base URL and drops any path the
     * base URL has.
     */
    @POST("/club-sns/sns/charisma/weeklyCharmRankingPage.do")
    fun getCharmingUserList(@Body info: WeekInfo): Observable<BaseResponse<CharmingPageData>>

    @POST("/club-sns/sns/charisma/userWeeklyCharmInfo.do")
    fun getSelfCharmData(@Body info: WeekInfo): Observable<BaseResponse<UserWeeklyCharmData>>

}
