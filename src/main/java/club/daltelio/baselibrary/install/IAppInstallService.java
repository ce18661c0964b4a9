/*
 * Retrofit service interface that sends a GET to the relative path "switch" and emits the wrapped
 * Switch model through an RxJava Observable.
 */
package club.daltelio.baselibrary.install;

import club.daltelio.baselibrary.install.model.Switch;
import club.daltelio.baselibrary.model.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface IAppInstallService {

    @GET("switch")
    Observable<BaseResponse<Switch>> requestSwitch();
}
