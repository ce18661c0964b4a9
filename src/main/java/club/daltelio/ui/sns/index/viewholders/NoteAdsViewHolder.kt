/*
 * Shows one ApiNoteAdv as an ad image. bindData first sizes the image view to the ad's aspect
 * ratio, then loads its URL. A click on the item is forwarded to the listener as an advert click.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.utils.ImageUtils
import kotlinx.android.synthetic.main.sns_note_adv_item.*

class NoteAdsViewHolder(parent: ViewGroup) : BaseViewHolder<ApiNoteAdv>(parent, R.layout.sns_note_adv_item) {

    private fun adjustParams(imgWidth: Int, imgHeight: Int) {

        val layoutParams = sns_note_adv_item_img.layoutParams
        var viewWidth = sns_note_adv_item_img.width
        val screenWidth = ScreenUtils.getScreenWidth()
        if (viewWidth == 0) {
            viewWidth = screenWidth
        }
        // Before layout the view width is 0, so screen width is used instead. For example, a 1080
        // px screen and a 600x400 image give a height of 720. An image width of 0 leaves the
        // height unchanged.
        if (imgWidth > 0) layoutParams.height = viewWidth * imgHeight / imgWidth
    }

    override fun bindData(data: ApiNoteAdv) {
        super.bindData(data)
        adjustParams(data.imgWidth, data.imgHeight)
        val imgUrl = data.imgUrl
        ImageUtils.loadImage(sns_note_adv_item_img, imgUrl, false, R.color.white)
    }

    override fun onItemViewClick(adv: ApiNoteAdv?) {
        super.onItemViewClick(adv)
        mRecyclerItemViewClickListener?.let { (it as IBaseSnsInterface).onAdvClick(adv) }
    }
}
