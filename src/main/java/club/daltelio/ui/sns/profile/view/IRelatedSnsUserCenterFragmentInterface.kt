package club.daltelio.ui.sns.profile.view

import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract

/**
 * Gives the shared presenter and the user id to code that holds only this interface.
 */
interface IRelatedSnsUserCenterFragmentInterface {
    fun getPresenter2(): BaseSnsUserCenterListFragmentContract.Presenter
    fun getUserId(): String
}
