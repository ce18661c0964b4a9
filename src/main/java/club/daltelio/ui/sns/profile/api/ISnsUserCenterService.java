/*
 * Declares the Retrofit endpoints for a user's profile page: each method POSTs the given map as
 * the request body to a path relative to the Retrofit base URL and returns an RxJava Observable of
 * the decoded BaseResponse. The first four share SnsUserCenterResponseData as the body type, while
 * the last returns a String body.
 */
package club.daltelio.ui.sns.profile.api;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ISnsUserCenterService {

    // 获取当前页面用户信息
    @POST("club-sns/sns/user/getInfo.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getSnsUserCenterInfoData(@Body Map<String, Object> query);

    // 获取当前页面列表
    @POST("club-sns/sns/note/getUserNoteList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getSnsUserCenterListData(@Body Map<String, Object> query);

    // 获取喜欢列表
    @POST("club-sns/sns/note/getLikeList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getLikedListData(@Body Map<String, Object> query);

    // 获取关注或粉丝列表
    @POST("club-sns/sns/follow/getFollowList.do")
    Observable<BaseResponse<SnsUserCenterResponseData>> getFollowListData(@Body Map<String, Object> query);

    // 修改用户额外信息
    @POST("club-sns/sns/user/modifyUserExtraInfo.do")
    Observable<BaseResponse<String>> modifyUserExtraInfo(@Body Map<String, Object> query);
}
