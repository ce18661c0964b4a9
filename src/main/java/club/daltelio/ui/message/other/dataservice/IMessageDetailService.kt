/*
 * Retrofit interface that fetches one page of a message channel's list, taking the full URL and
 * query parameters from the caller and emitting the wrapped reply.
 */
package club.daltelio.ui.message.other.dataservice

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.ui.message.index.model.ChannelMessageList

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface IMessageDetailService {

    @GET
    fun getMessageChannelDetail(@Url url: String,
                                @QueryMap params: MutableMap<String, Any>)
            : Observable<BaseResponse<ChannelMessageList>>
}
