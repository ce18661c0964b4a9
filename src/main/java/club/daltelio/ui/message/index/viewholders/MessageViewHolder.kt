/*
 * Binds one row of the channel list: title, subtitle, unread badge and icon. The icon is either a
 * network image loaded into a Fresco view when the model has an icon URL, or a built-in drawable
 * and background colour chosen by matching the title against the four channel constants. Only one
 * of the two image views is visible at a time. The badge shows the unread count, capped at "99+",
 * and is hidden when nothing is unread.
 */
package club.daltelio.ui.message.index.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.message.index.model.CHANNEL_ACTIVITIES
import club.daltelio.ui.message.index.model.CHANNEL_NEWS
import club.daltelio.ui.message.index.model.CHANNEL_ORDERS
import club.daltelio.ui.message.index.model.CHANNEL_WALLET
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.utils.ImageUtils

class MessageViewHolder(parent: ViewGroup) : BaseViewHolder<ChannelModel>(parent, R.layout.message_item) {

    /**
     * A non-empty URL takes priority over the title. With no URL, a title matching none of the
     * four constants changes neither the colour nor the drawable of the local image view.
     */
    private fun bindIcon(imageUrl:String?, title:String?) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            itemView.findViewById<ImageView>(R.id.message_item_image).visibility = View.GONE
            itemView.findViewById<FrescoImageView>(R.id.message_item_img_network).visibility = View.VISIBLE
            ImageUtils.loadImage(itemView.findViewById<FrescoImageView>(R.id.message_item_img_network), imageUrl, false, R.color.white)
        } else {
            itemView.findViewById<ImageView>(R.id.message_item_image).visibility = View.VISIBLE
            itemView.findViewById<FrescoImageView>(R.id.message_item_img_network).visibility = View.GONE
            // The match is exact string equality, so the model's title must equal the channel
            // constant character for character to get its icon.
            if (CHANNEL_NEWS == title) {
                itemView.findViewById<ImageView>(R.id.message_item_image).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_ff7d58
                    )
                )
                itemView.findViewById<ImageView>(R.id.message_item_image).setImageResource(R.drawable.channel_news)
            } else if (CHANNEL_ACTIVITIES == title) {
                itemView.findViewById<ImageView>(R.id.message_item_image).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_19bd9b
                    )
                )
                itemView.findViewById<ImageView>(R.id.message_item_image).setImageResource(R.drawable.channel_activity)
            } else if (CHANNEL_ORDERS == title) {
                itemView.findViewById<ImageView>(R.id.message_item_image).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_6da0e6
                    )
                )
                itemView.findViewById<ImageView>(R.id.message_item_image).setImageResource(R.drawable.channel_order)
            } else if (CHANNEL_WALLET == title) {
                itemView.findViewById<ImageView>(R.id.message_item_image).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_f8b34c
                    )
                )
                itemView.findViewById<ImageView>(R.id.message_item_image).setImageResource(R.drawable.channel_wallet)
            }
        }
    }

    override fun bindData(data: ChannelModel) {
        super.bindData(data)

        val title = data.title
        val subTitle = data.sub_title
        val unread = data.unread
        val imageUrl = data.icon

        itemView.findViewById<TextView>(R.id.message_item_title).text = title
        itemView.findViewById<TextView>(R.id.message_item_sub_title).text = subTitle
        // Unread of 0 or less hides the badge; 1 to 99 shows the number, e.g. 7 shows "7"; 100 or
        // more, e.g. 250, shows "99+".
        if (unread > 0) {
            itemView.findViewById<TextView>(R.id.message_item_num).visibility = View.VISIBLE
            if (unread > 99) {
                itemView.findViewById<TextView>(R.id.message_item_num).text = "99+"
            } else {
                itemView.findViewById<TextView>(R.id.message_item_num).text = unread.toString()
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row layout.
            itemView.findViewById<TextView>(R.id.message_item_num).visibility = View.INVISIBLE
        }
        // The icon is bound last, after the texts and the badge.
        bindIcon(imageUrl, title)
    }
}
