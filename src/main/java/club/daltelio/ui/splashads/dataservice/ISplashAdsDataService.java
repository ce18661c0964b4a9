/*
 * Retrofit interface with one GET call that sends the given map as query parameters and emits the
 * wrapped SplashAdsData reply as an Observable.
 */
package club.daltelio.ui.splashads.dataservice;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.ui.splashads.model.SplashAdsData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ISplashAdsDataService {

    @GET("gw/cf-notice/startPage/info")
    Observable<BaseResponse<SplashAdsData>> getSplashAdsData(@QueryMap Map<String, Object> params);

}
