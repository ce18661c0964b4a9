package club.daltelio.ui.splash

import club.daltelio.baselibrary.view.BaseActivity

/**
 * The start-up fetches that SplashPresenter carries out.
 */
interface ISplashPresenter {
    fun fetchAbTestData()
    fun fetchLimit()
    fun fetchConfig(activity: BaseActivity)
    fun fetchAwsConfig()
}
