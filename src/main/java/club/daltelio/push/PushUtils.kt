/*
 * Screens an incoming push payload, drops it if its msg_id was seen within a day, and otherwise
 * turns it into a NotificationInfo that is posted. handlePushMessage is the entry point, and
 * dispatchPushEvent reports the arrival on a background thread. The seen-id history is a JSON
 * array of {time, msgId} objects kept in PreferenceStorageUtils.pushMsgId. It is rewritten on
 * every push that has a msg_id, keeping only entries younger than a day plus the new one.
 */
package club.daltelio.push

import android.content.Context
import android.text.TextUtils

import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.push.model.NotificationInfo
import club.daltelio.server.ParseMessage

import org.json.JSONArray
import org.json.JSONObject

object PushUtils {

    /**
     * Only called from the background-thread lambda in handlePushMessage, so the arrival report
     * never runs on the caller's thread.
     */
    private fun dispatchPushEvent(pushId: String?, finalPushUrl: String?) {
        PushEventHandler.reportPushArrive(pushId, finalPushUrl)
    }

    /**
     * Shows a notification for an incoming push payload. It returns early when data is null, when
     * "data" parses to a ParseMessage with action club.daltelio.ReceiverPush, when msg_id was
     * already seen within the last day, or when jumpto is empty.
     */
    fun handlePushMessage(context: Context, data: Map<String, String>?) {
        // The flag is only read after the history has been rewritten, so a duplicate push still
        // refreshes the stored list before returning.
        var isDuplicationPush = false
        if (data == null) return
        if (!TextUtils.isEmpty(data["data"])) {
            val message = JsonUtil.getInstance().parseJson(data["data"], ParseMessage::class.java)
            if (message != null && message.action == "club.daltelio.ReceiverPush") {
                return
            }
        }
        val pushId = if (data.containsKey("push_id")) data["push_id"] else null
        try {
            // If the stored string does not parse, the history restarts empty, so a bad preference
            // only loses past ids.
            val jsonArray = try {
                JSONArray(PreferenceStorageUtils.getInstance().pushMsgId)
            } catch (ignore: Throwable) {
                ignore.printStackTrace()
                JSONArray()
            }
            val newArray = JSONArray()
            if (data.containsKey("msg_id")) {
                val msgId = data["msg_id"]
                // Entries at or beyond 86,400,000 ms are dropped whatever their id; for example,
                // one stored 25 hours ago disappears.
                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    val time = json.getLong("time")
                    val msgIdInPreference = json.getString("msgId")
                    //一天之内的push msgId, 作为去重处理
                    if (System.currentTimeMillis() - time < (3600 * 1E3 * 24).toLong()) {
                        // A matching recent entry is left out of newArray rather than kept, so the
                        // fresh entry below replaces it.
                        if (msgIdInPreference == msgId && System.currentTimeMillis() - time < (3600 * 1E3 * 24).toLong()) {
                            isDuplicationPush = true
                        } else {
                            newArray.put(json)
                        }
                    }
                }
                // The new entry is added even for a duplicate, so a repeated id saved at T and
                // seen again at T+1h now expires a day after T+1h.
                val JO = JSONObject()
                JO.put("time", System.currentTimeMillis())
                JO.put("msgId", msgId)
                newArray.put(JO)
                PreferenceStorageUtils.getInstance().pushMsgId = newArray.toString()
            }
        } catch (e: Throwable) {
            ActionLog.report("push_handle", e.message)
            e.printStackTrace()
        }
        if (isDuplicationPush) return
        // Missing keys give null fields; only jumpto must be non-empty for a notification.
        val title = if (data.containsKey("title")) data["title"] else null
        val pushUrl = if (data.containsKey("jumpto")) data["jumpto"] else null
        val imageUrl = if (data.containsKey("image_url")) data["image_url"] else null
        val messageBody = if (data.containsKey("alert")) data["alert"] else null
        val largeIcon = if (data.containsKey("large_icon_url")) data["large_icon_url"] else null
        val finalPushUrl = pushUrl
        if (StringUtils.isEmpty(finalPushUrl)) {
            return
        }
        val notificationInfo = NotificationInfo()
        notificationInfo.setTitle(title)
        notificationInfo.setPushUrl(finalPushUrl)
        notificationInfo.setMessageBody(messageBody)
        notificationInfo.setImageUrl(imageUrl)
        notificationInfo.setPushId(pushId)
        notificationInfo.setLargeIcon(largeIcon)
        ThreadUtils.runOnBackgroundThread { dispatchPushEvent(pushId, finalPushUrl) }
        PreferenceStorageUtils.getInstance().setParseUrl(finalPushUrl)
        // Exceptions from sendNotification stop here, so the arrival report and the stored URL
        // stay even when nothing is shown.
        try {
            NotificationUtils.sendNotification(context, notificationInfo)
        } catch (e: Exception) {
        }
    }
}
