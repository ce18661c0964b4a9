/*
 * Retrofit GET for the one id, with the channel sent as the cid query parameter. Retrofit leaves
 * out a null cid.
 */
package com.yy.android.yytracker.business

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface OneIdService {
    @GET("/gw/ixrera-oneid-server/api/v1/oneid")
    fun refreshOneId(@Query("cid") cid: String?): Observable<OneIdResp>
}
