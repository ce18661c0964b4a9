/*
 * Declares the Retrofit endpoints for the social feed, each returning an RxJava Observable of a
 * BaseResponse wrapper. The feed lists (popular, following, liked), note detail, user info,
 * follow, like, delete and red-dot clearing all POST a loosely typed map as the request body, so
 * keys such as noteId are not checked at compile time. Banners take a typed request object, the
 * red-dot fetch sends no body, and the charm popup is a GET with query parameters.
 */
package club.daltelio.ui.sns.index.dataservice;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.statistic.model.EmptyResponse;
import club.daltelio.ui.sns.index.model.BannerResponseDada;
import club.daltelio.ui.sns.index.model.CharmWindowResponse;
import club.daltelio.ui.sns.index.model.GetBannersRequestParams;
import club.daltelio.ui.sns.index.model.RedDot;
import club.daltelio.ui.sns.index.model.SnsResponseData;
import club.daltelio.ui.sns.profile.model.SnsUser;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ISnsDataService {

    @POST("club-sns/sns/note/getList.do")
    Observable<BaseResponse<SnsResponseData>> getPopularSnsListData(@Body Map<String,Object> map);

    @POST("club-sns/sns/note/getFollowingNoteList.do")
    Observable<BaseResponse<SnsResponseData>> getFollowingSnsListData(@Body Map<String,Object> map);

    @POST("club-sns/sns/note/getLikeList.do")
    Observable<BaseResponse<SnsResponseData>> getLikedSnsListData(@Body Map<String,Object> map);

    /**
     * Takes no parameters, so nothing is sent as a body.
     */
    @POST("gw/cf-usercenter/reddot/getUserRedDot")
    Observable<BaseResponse<RedDot>> getRedDotData();

    @POST("gw/cf-usercenter/reddot/cleanUserRedDot")
    Observable<BaseResponse<EmptyResponse>> cleanRedDotData(@Body Map<String,Object> map);

    /**
     * SnsDetailPresenter sends the key noteId here and reads the note from the response's
     * getNoteInfo.
     */
    @POST("club-sns/sns/note/getInfo.do")
    Observable<BaseResponse<SnsResponseData>> getSnsDetailData(@Body Map<String,Object> map);

    @POST("club-sns/sns/user/getInfo.do")
    Observable<BaseResponse<SnsUser>> getUserInfo(@Body Map<String,Object> map);

    @POST("club-sns/sns/follow/follow.do")
    Observable<BaseResponse<EmptyResponse>> userFollow(@Body Map<String,Object> map);

    @POST("club-sns/sns/note/like.do")
    Observable<BaseResponse<EmptyResponse>> userLikes(@Body Map<String,Object> map);

    @POST("club-sns/sns/note/delete.do")
    Observable<BaseResponse<EmptyResponse>> deleteNote(@Body Map<String,Object> map);

    @POST("club-sns/sns/banner/getBannerList.do")
    Observable<BaseResponse<BannerResponseDada>> getBannerList(@Body GetBannersRequestParams body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths above.
     */
    @GET("/message_center/v2/window")
    Observable<BaseResponse<CharmWindowResponse>> requestCharmPopupDialog(@QueryMap Map<String,Object> map);
}
