/*
 * Loads the weekly charm ranking and the current user's own charm entry through CharmApi. Each
 * request wraps the week in WeekInfo and is tied to the view's lifecycle when the view provides
 * one. Successful results go to the view's showCharmPage or showSelfCharm, and any error message
 * goes to view.evaluateScript. The two loads are independent and can run in either order.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmData
import club.daltelio.ui.sns.charmlist.model.WeekInfo

class CharmingUserListPresenter(view: CharmingUserListContract.View) : BasePresenter<CharmingUserListContract.View>(view), CharmingUserListContract.Presenter {
    override fun loadCharmList(week: Int) {
        BaseRetrofit.createService(CharmApi::class.java)
                .getCharmingUserList(WeekInfo(week))
                .bindLifecycleIfProvider(view)
                .composeWithLoading(view)
                .subscribe(object : NetObserver<CharmingPageData>() {
                    override fun onSuccess(data: CharmingPageData?) {
                        // A null body is ignored, so the page is left unchanged.
                        data?.run { view.showCharmPage(this) }
                    }

                    override fun onErrorMessage(message: String) {
                        view.evaluateScript(message)
                    }

                })
    }

    override fun loadSelfCharm(week: Int) {
        BaseRetrofit.createService(CharmApi::class.java)
                .getSelfCharmData(WeekInfo(week))
                .bindLifecycleIfProvider(view)
                .subscribe(object : NetObserver<UserWeeklyCharmData>() {
                    override fun onSuccess(data: UserWeeklyCharmData?) {
                        data?.run {
                            // Nothing is shown when the response or its currentCharmUserInfo is
                            // null.
                            if (currentCharmUserInfo != null)
                                view.showSelfCharm(currentCharmUserInfo!!)
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        view.evaluateScript(message)
                    }
                })
    }
}
