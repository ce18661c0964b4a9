/*
 * Shows one or two banner images from a List<ApiBanner>. bindData first hides both slots and sizes
 * them by banner count. It then reveals and loads one slot per available banner and makes each
 * click open that banner's jump address. Heights follow fixed ratios: 359:88 for a single banner
 * and 176:88 for each of two.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.utils.ImageUtils
import club.daltelio.utils.UriUtils
import kotlinx.android.synthetic.main.sns_popular_banners.*

class PopularTopAdsViewHolder(parent: ViewGroup) : BaseViewHolder<List<ApiBanner>>(parent, R.layout.sns_popular_banners) {

    private fun adjustParams() {
        //设置大小
        val view = itemView
        val screenWidth = ScreenUtils.getScreenWidth()
        // Reads the holder's data property, not a parameter. List sizes other than 1 or 2 leave
        // both heights unchanged.
        if ((data as List<*>).size == 1) {
            val view1 = sns_popular_banner_one
            // For example, with a 1080 px screen and 60 px for 20dp, the fallback is 1020 and the
            // height is 1020*88/359 = 250.
            adjustParams(view1, 359, 88, screenWidth - ScreenUtils.dp2px(view.context, 20f))
        } else if ((data as List<*>).size == 2) {
            val view1 = sns_popular_banner_one
            adjustParams(view1, 176, 88, screenWidth / 2 - ScreenUtils.dp2px(view.context, 15f))
            val view2 = sns_popular_banner_two
            adjustParams(view2, 176, 88, screenWidth / 2 - ScreenUtils.dp2px(view.context, 15f))
        }
    }

    override fun bindData(data: List<ApiBanner>) {
        super.bindData(data)

        // Recycled holders keep the visibility from their previous bind, so both slots are reset
        // before only those with data are shown.
        sns_popular_banner_one.visibility = View.GONE
        sns_popular_banner_two.visibility = View.GONE
        adjustParams()
        val context = itemView.context
        if (data.isNotEmpty()) {
            sns_popular_banner_one.visibility = View.VISIBLE
            ImageUtils.loadImageScaled(sns_popular_banner_one, data[0].bannerImg, false, R.color.white,
                    null, 3)
            // Nothing happens unless a listener is set, but the listener itself is never called;
            // the URL is opened here directly.
            sns_popular_banner_one.setOnClickListener {
                if (mRecyclerItemViewClickListener != null) {
                    addBannerClickStat(data[0])
                    UriUtils.openUrl(context, data[0].jumpAddress)
                }
            }
        }
        if (data.size > 1) {
            sns_popular_banner_two.visibility = View.VISIBLE
            ImageUtils.loadImageScaled(sns_popular_banner_two, data[1].bannerImg, false, R.color.white,
                    null, 3)
            sns_popular_banner_two.setOnClickListener {
                if (mRecyclerItemViewClickListener != null) {
                    addBannerClickStat(data[1])
                    UriUtils.openUrl(context, data[1].jumpAddress)
                }
            }
        }
    }

    private fun adjustParams(view: View, ratioWidth: Int, ratioHeight: Int, fallbackWidth: Int) {

        val layoutParams = view.layoutParams
        val viewWidth = view.width
        // Once the view is laid out, its measured width wins over the fallback; the integer math
        // truncates.
        layoutParams.height = (if (viewWidth == 0) fallbackWidth else viewWidth) * ratioHeight / ratioWidth
    }

    private fun addBannerClickStat(banner: ApiBanner) {
    }
}
