/*
 * Declares the roles for editing a user's introduce text: the presenter binds, clears and saves
 * the text, and the view shows a count and hears when saving ends.
 */
package club.daltelio.ui.sns.profile.contract

import android.widget.TextView

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface EditIntroduceContract {

    interface View : IBaseMVPView<EditIntroduceContract.Presenter> {

        fun onIntroduceSaved()

        fun showTextLimit(count: Int)

    }

    interface Presenter : IPresenter<EditIntroduceContract.View> {

        fun bindIntroduce(introduceText: TextView, introduce: String?)
        fun onClear()
        fun saveIntroduce(introduce: String)
    }

}
