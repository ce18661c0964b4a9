/*
 * Retrofit service that issues a GET to message_center/v2/channel with arbitrary query parameters
 * and emits the wrapped channel list as an RxJava Observable.
 */
package club.daltelio.ui.message.index.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.message.index.model.ChannelModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface IMessageService {
    //获取消息渠道列表
    @GET("message_center/v2/channel")
    fun getMessageChannelList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<ChannelModel>>>


}
