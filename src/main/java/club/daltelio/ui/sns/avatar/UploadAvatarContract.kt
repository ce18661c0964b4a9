/*
 * Contract for the avatar upload screen: the presenter uploads a file, and the view is told
 * whether the upload succeeded or failed.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import java.io.File

interface UploadAvatarContract {
    interface View : IBaseMVPView<Presenter> {
        fun onUploadFailed()
        fun onUploadSuccess()
    }
    interface Presenter : IPresenter<View>{
        fun uploadFile(file: File)
    }
}
