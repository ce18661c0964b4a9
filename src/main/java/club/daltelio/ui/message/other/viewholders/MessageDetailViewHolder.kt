/*
 * Fills one message row with its time, title and content text, an optional image and an end label.
 * Visibility is settled in two steps, expiry first and the image check second, so the later step
 * can override the earlier one. Each branch sets the views it controls, so a recycled row does not
 * keep the previous item's visibility.
 */
package club.daltelio.ui.message.other.viewholders

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.message.index.model.ChannelMessageDetailModel
import club.daltelio.utils.ImageUtils

class MessageDetailViewHolder(parent: ViewGroup) :
        BaseViewHolder<ChannelMessageDetailModel>(parent, R.layout.message_detail_item) {
    override fun bindData(data: ChannelMessageDetailModel) {
        super.bindData(data)

        val title = data.title
        val content = data.content
        val createTime = data.getCreateTime()
        val url = data.url
        val imgUrl = data.getImageUrl()
        val isEnd = data.hasExpired


        val simpleAdsImageView = itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads)
        ImageUtils.adjustHeight(simpleAdsImageView)
        itemView.findViewById<TextView>(R.id.message_detail_item_time)!!.text = createTime
        itemView.findViewById<TextView>(R.id.message_detail_item_title)!!.text = title
        itemView.findViewById<TextView>(R.id.message_detail_item_txt_content)!!.text = content

        // Expired items show the end label instead of the more arrow, and live items show the
        // reverse; the image check below may still hide the label.
        if (isEnd) {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end)!!.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.message_detail_item_img_more)!!.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end)!!.visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.message_detail_item_img_more)!!.visibility = View.VISIBLE
        }
        // The label is the message_center_end string wrapped in dashes, as "- text -", and it is
        // set on every bind whether it is shown or not.
        itemView.findViewById<TextView>(R.id.message_detail_item_txt_end)!!.text = "- "+itemView.resources.getString(R.string.message_center_end)+" -"
        // With a null or empty image URL, the image and the end label are both hidden, so an
        // expired item without an image shows neither the label nor the arrow.
        if (TextUtils.isEmpty(imgUrl)) {
            itemView.findViewById<TextView>(R.id.message_detail_item_txt_end)!!.visibility = View.GONE
            itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads)!!.visibility = View.GONE
        } else {
            itemView.findViewById<FrescoImageView>(R.id.message_detail_item_img_ads)!!.visibility = View.VISIBLE
            ImageUtils.loadImage(simpleAdsImageView, imgUrl, false,
                    ContextCompat.getColor(itemView.context, R.color.white))

        }
    }
}
