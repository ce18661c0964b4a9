package club.daltelio.ui.message.cflooks.viewholder

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.index.model.ChannelModel
import club.daltelio.utils.ImageUtils
import kotlinx.android.synthetic.main.cflooks_message_item.*

class CFLooksMessageViewHolder(parent: ViewGroup) : BaseViewHolder<ChannelModel>(parent, R.layout.cflooks_message_item) {

    override fun bindData(data: ChannelModel) {
        super.bindData(data)
        val title = data.title
        val subTitle = data.sub_title
        val unRead = data.unread
        val icon = data.icon

        cflooks_message_item_title.text = title
        cflooks_message_item_sub_title.text = subTitle

        // Counts above 99 are capped in the badge, so 150 shows "99+". Zero or negative hides it
        // with INVISIBLE, which keeps its space so the row does not shift.
        if (unRead > 0) {
            cflooks_message_item_num.visibility = View.VISIBLE
            if (unRead > 99) {
                cflooks_message_item_num.setText("99+")
            } else {
                cflooks_message_item_num.setText(unRead.toString())
            }
        } else {
            cflooks_message_item_num.visibility = View.INVISIBLE
        }
        ImageUtils.loadImage(
            cflooks_message_item_img_network,
            icon,
            false,
            R.color.white
        )

        if (StringUtils.isNotEmpty(subTitle)) {
            cflooks_message_item_sub_title.text = subTitle
        }
    }

}
