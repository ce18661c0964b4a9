/*
 * Implements the privacy contract's presenter, and its unsubscribe does nothing.
 */
package club.daltelio.ui.splashads.presenter

import club.daltelio.ui.privacy.presenter.PrivacyContract

internal class PrivacyPresenter : PrivacyContract.Presenter {

    override fun unsubscribe() {

    }

}
