package club.daltelio.ui.login.recentuser

import club.daltelio.baselibrary.presenter.BasePresenter

/**
 * The base presenter is given null as its constructor argument.
 */
internal class RecentUserLoginPresenter protected constructor() : BasePresenter<RecentUserLoginContract.View>
(null), RecentUserLoginContract.Presenter
