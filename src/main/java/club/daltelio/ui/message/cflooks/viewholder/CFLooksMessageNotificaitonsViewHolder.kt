package club.daltelio.ui.message.cflooks.viewholder

import android.view.View
import android.view.ViewGroup
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel
import club.daltelio.utils.ImageUtils
import kotlinx.android.synthetic.main.cflooks_message_notification_item.*

class CFLooksMessageNotificaitonsViewHolder(parent: ViewGroup) : BaseViewHolder<SnsMessageNotificationsModel>(parent, R.layout.cflooks_message_notification_item) {

    override fun bindData(data: SnsMessageNotificationsModel) {
        super.bindData(data)
        val createAt = data.createAt
        val title = data.title
        val content = data.content
        val noteImg = data.noteImg
        val imageUrl = data.imageUrl
        val url = data.url
        val hasExpired = data.hasExpired

        // A null creation time leaves the time text empty instead of showing a stale value.
        cflooks_message_notification_time.text =
            createAt?.run { DateUtil.formatRelativeTime(this, FFApplication.instance) }.orEmpty()
        cflooks_message_notification_title.text = title
        cflooks_message_notification_content.text =
            content
        // Both branches set visibility explicitly because a recycled holder otherwise keeps the
        // previous notification's image state.
        if (StringUtils.isNotEmpty(noteImg)) {
            cflooks_message_notification_min_img.visibility =
                View.VISIBLE
            ImageUtils.loadImage(
                cflooks_message_notification_min_img,
                noteImg,
                false,
                R.color.white
            )
        } else {
            cflooks_message_notification_min_img.visibility =
                View.GONE
        }
        if (StringUtils.isNotEmpty(imageUrl)) {
            cflooks_message_notification_fl_max_image.visibility =
                View.VISIBLE
            // The expired marker shows only when hasExpired is true; a null value hides it.
            cflooks_message_notification_max_image_txt_end.visibility =
                if (hasExpired == true) View.VISIBLE else View.GONE
            cflooks_message_notification_max_image.visibility =
                View.VISIBLE
            ImageUtils.loadImage(
                cflooks_message_notification_max_image,
                imageUrl,
                false,
                R.color.white
            )
        } else {
            cflooks_message_notification_fl_max_image.visibility =
                View.GONE
            cflooks_message_notification_max_image_txt_end.visibility =
                View.GONE
            cflooks_message_notification_max_image.visibility =
                View.GONE
        }

        // "More" shows only when hasExpired is explicitly false and a url is present. A null
        // hasExpired or an empty url hides it.
        cflooks_message_notification_more.visibility =
            if (hasExpired == false && StringUtils.isNotEmpty(
                    url
                )
            ) View.VISIBLE else View.GONE
    }
}
