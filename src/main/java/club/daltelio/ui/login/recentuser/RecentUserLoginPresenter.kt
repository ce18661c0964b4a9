package club.daltelio.ui.login.recentuser

import club.daltelio.baselibrary.presenter.BasePresenter

/**
 * Empty recent-user presenter that passes null as its base view, with the nullability warning
 * suppressed.
 */
@Suppress("NULL_FOR_NONNULL_TYPE")
internal class RecentUserLoginPresenter protected constructor() : BasePresenter<RecentUserLoginContract.View>
(null), RecentUserLoginContract.Presenter
