/*
 * Narrows the generic load-more contract to SnsNote, giving the similar-notes presenter and view
 * their own types.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract
import club.daltelio.ui.sns.index.model.SnsNote

interface SimilarNotesContract : LoadMoreContract {
    interface Presenter : LoadMoreContract.Presenter<SnsNote>
    interface View : LoadMoreContract.View<SnsNote>
}
