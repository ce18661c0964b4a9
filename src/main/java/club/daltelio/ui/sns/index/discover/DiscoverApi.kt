/*
 * Declares the Retrofit POST endpoints for the discover feed. Each returns an RxJava Observable of
 * a wrapped note list: one is paged by page info, the other is keyed by similar-note parameters.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.model.PageInfo
import club.daltelio.ui.sns.index.discover.similar.SimilarNotesParams
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface DiscoverApi {
    //获取发现页数据
    @POST("club-sns/sns/note/getDiscoverList.do")
    fun getDiscoverList(@Body pageInfo: PageInfo): Observable<BaseResponse<SnsNoteList>>

    //获取笔记及相似笔记列表
    @POST("club-sns/sns/note/getNoteWithSimilarNotes.do")
    fun getSimilarSnsNoteList(@Body params: SimilarNotesParams): Observable<BaseResponse<SnsNoteList>>
}
