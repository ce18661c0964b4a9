/*
 * MVP contract for a web detail page. View is bound to Presenter and exposes title bar,
 * navigation, loading and page display operations, and it inherits picture capture, selection and
 * upload operations from UploadPic. Each UploadPic method takes a data string and a jsbridge
 * CallBackFunction for replying to the calling page.
 */
package club.daltelio.ui.web.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.web.model.PageInfoDate

import com.github.lzyzsd.jsbridge.CallBackFunction

class DetailPageContract {

    interface View : IBaseMVPView<Presenter>, UploadPic {
        fun setPageId(pageId: Int)

        fun setTitleRightIcon(
            show: Boolean, imageUrl: String?, link: String?,
            mid: String?
        )

        fun goBack()

        fun showTitleRightIcons(iconsJson: String?)

        fun loadUrl(url: String)

        fun setShareUrl(shareUrl: String?)

        fun hideProgress()

        fun showPage(url: String, pageInfoData: PageInfoDate)
    }

    interface Presenter : IPresenter<View>

    /**
     * Three of the five methods are deprecated, each with an empty message.
     */
    interface UploadPic {
        @Deprecated("")
        fun takePicture(data: String?, callBackFunction: CallBackFunction?)

        fun selectPicture(data: String?, callBackFunction: CallBackFunction?)

        @Deprecated("")
        fun selectPictureLegacy(data: String?, callBackFunction: CallBackFunction?)

        fun uploadPicture(data: String?, callBackFunction: CallBackFunction?)

        @Deprecated("")
        fun uploadPictureLegacy(data: String?, callBackFunction: CallBackFunction?)
    }
}
