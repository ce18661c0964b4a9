/*
 * Pairs a view that receives a flat review list or an empty signal with a presenter that reloads
 * from the first page or fetches the next one.
 */
package club.daltelio.ui.sns.review

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.review.model.TopicReview

interface ReviewContract {

    interface View : IBaseMVPView<Presenter> {

        fun showReviews(reviews: List<TopicReview>)

        fun showEmpty()
    }

    interface Presenter : IPresenter<View> {

        fun loadNextPage()

        fun refresh()
    }
}
