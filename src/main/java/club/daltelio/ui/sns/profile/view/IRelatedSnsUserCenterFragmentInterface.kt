package club.daltelio.ui.sns.profile.view

import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract

/**
 * Gives the shared presenter and the empty-list prompt text to code that holds only this interface.
 */
interface IRelatedSnsUserCenterFragmentInterface {
    fun createListPresenter(): BaseSnsUserCenterListFragmentContract.Presenter
    fun getEmptyPrompt(): String
}
