/*
 * Fetches a topic's reviews one page at a time and hands the view a flattened list in which each
 * child review follows its parent. The page number is the only state: refresh resets it to 1,
 * loadNextPage advances it, and a failed request steps it back.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.PagingObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.sns.review.model.GetReviewParams
import club.daltelio.ui.sns.review.model.ReviewList
import club.daltelio.ui.sns.review.model.TopicReview

class ReviewPresenter(view: ReviewContract.View, private val topicId: Long) :
    BasePresenter<ReviewContract.View>(view),
    ReviewContract.Presenter {

    private var pageNo = 1

    private fun getData() {
        val getReviewParams = GetReviewParams(topicId)
        getReviewParams.pageNo = pageNo
        BaseRetrofit.createService(ReviewApi::class.java)
            .getReviews(getReviewParams)
            .compose((view as RxAppCompatActivity).bindToLifecycle())
            .composeWithLoading(view as IBaseView)
            .subscribe(object : PagingObserver<ReviewList>() {

                override fun onSuccess(reviewList: ReviewList?) {
                    if (reviewList == null || ListUtils.isEmpty(reviewList.reviews)) {
                        // A null body or an empty reviews list shows the empty state, whatever
                        // page was requested.
                        view.showEmpty()
                    } else {
                        // 展开子评论
                        val list = arrayListOf<TopicReview>()
                        reviewList.reviews!!.forEach { reviewItem ->
                            list.add(reviewItem)
                            reviewItem.subReviews?.forEach { subItem ->
                                subItem.isSubReview = true
                                subItem.parentReview = reviewItem
                                list.add(subItem)
                            }
                        }
                        view.showReviews(list)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    startOnce()
                }

                override fun onErrorMessage(message: String) {
                    // Undoes the increment so the next loadNextPage asks for the same page again;
                    // e.g. a failed page 3 leaves pageNo at 2.
                    pageNo--
                    ToastUtils.showText(message)
                }
            })
    }

    override fun loadNextPage() {
        pageNo++
        getData()
    }

    override fun refresh() {
        pageNo = 1
        getData()
    }
}
