/*
 * Ties the discover screen's view and presenter to the shared load-more contract, using untyped
 * list items.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract

interface DiscoverContract : LoadMoreContract {
    interface View : LoadMoreContract.View<Any>
    interface Presenter : LoadMoreContract.Presenter<Any>
}
