/*
 * Holds one channel message as nullable strings plus an expiry flag. It derives two display values
 * from them: a formatted creation time and an image URL read from the JSON in templateDetail.
 */
package club.daltelio.ui.message.index.model

import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class ChannelMessageDetailModel(var title: String? = null,
                                var content: String? = null,
                                var gmtCreate: String? = null,
                                var url: String? = null,
                                var gmtExpire: String? = null,
                                var templateType: String? = null,
                                var templateDetail: String? = null,
                                var hasExpired: Boolean) {

    fun getCreateTime(): String? {
        // gmtCreate is read as epoch milliseconds and formatted in the default time zone; when
        // gmtCreate is null the result is null.
        val time = gmtCreate?.toLong()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateTime: Date? = time?.let{ Date(it) }
        return dateTime?.let { format.format(it) } ?: gmtCreate
    }

    fun getImageUrl(): String? {
        var imageUrl: String? = null
        if (!TextUtils.isEmpty(templateDetail)) {
            try {
                val jsonObject = JSONObject(templateDetail!!)
                // optString returns an empty string when imageUrl is absent, so null comes back
                // only for an empty or unparsable templateDetail.
                return jsonObject.optString("imageUrl")
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        return imageUrl
    }


}
