/*
 * Sends a like request for a note and ignores every outcome: success, response code and error all
 * go to empty callbacks, so callers get no result back.
 */
package club.daltelio.ui.sns.common.presenters

import androidx.collection.ArrayMap
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsNote
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LikePresenter :ILikePresenter{


    override fun like(snsNote: SnsNote) {
        val params = ArrayMap<String,Any>()
        params["noteId"] = snsNote.noteId
        // opType is 1 only when isLiked equals 1; any other value, such as 0, sends 2.
        params["opType"] = if (snsNote.isLiked != 1) 2 else 1

        BaseRetrofit.getRetrofit().create(ISnsDataService::class.java)
            .userLikes(params).subscribe(object :Observer<BaseResponse<EmptyResponse?>>{
                override fun onComplete() {
                    //do nothing
                }

                override fun onSubscribe(d: Disposable) {
                    //do nothing
                }

                // The note's isLiked field is not changed here, whatever the server replies.
                override fun onNext(data: BaseResponse<EmptyResponse?>) {
                    //do nothing
                }

                override fun onError(e: Throwable) {
                    //do nothing
                }

            })
    }
}
