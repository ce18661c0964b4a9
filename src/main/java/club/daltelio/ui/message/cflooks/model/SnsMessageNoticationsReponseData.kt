/*
 * Response wrapper for notifications; Gson reads the list from the notificationList JSON key, not
 * the property name.
 */
package club.daltelio.ui.message.cflooks.model

import com.google.gson.annotations.SerializedName

data class SnsMessageNoticationsReponseData(
    @SerializedName("notificationList")
    var notificationsList: MutableList<SnsMessageNotificationsModel?>?
)
