/*
 * Builds and posts a push notification, optionally downloading a large icon and a big picture
 * first. sendNotification prepares one shared builder with its intent and channel, then hands it
 * to each download callback. Each callback changes the builder, removes the notification id from
 * its pending set, builds, and calls showNotification. showNotification posts only once neither
 * set still holds that id. The start and end timestamps belong to the object, not to one
 * notification, and reportImageDuration turns them into statistics events just before posting.
 */
package club.daltelio.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.main.DeepLinkActivity
import club.daltelio.push.model.NotificationInfo
import club.daltelio.utils.ImageDownloadUtils
import java.util.Collections
import java.util.Hashtable

object NotificationUtils {
    
    /**
     * All four stay -1 until a download starts or ends, and each new download overwrites them.
     */
    private var largeIconStartTime = -1L
    var largeIconEndTime = -1L
    private var bigImageStartTime = -1L
    var bigImageEndTime = -1L
    /**
     * Synchronized sets, so each add, remove and membership check on its own is atomic.
     */
    private val largeIconPendingIds: MutableSet<Int> = Collections.synchronizedSet(HashSet<Int>())
    private val bigImagePendingIds: MutableSet<Int> = Collections.synchronizedSet(HashSet<Int>())
    
    private fun showNotification(
        context: Context,
        notificationInfo: NotificationInfo,
        notificationManager: NotificationManager,
        id: Int,
        tmpNotification: Notification
    ) {
        // A notification is posted only when no image is still loading. Every download callback
        // rebuilds and calls in here, so when both images are requested, only the last one to
        // finish posts, carrying both results. Loading images are tracked per notification id.
        if (id !in largeIconPendingIds && id !in bigImagePendingIds) {
            try {
                // This runs before notify inside the same try, so anything it throws also stops
                // the notify and is only recorded.
                reportImageDuration(notificationInfo)
                notificationManager.notify(id, tmpNotification)
            } catch (e: Throwable) {
                recordError(e)
            }
        }
    }
    
    fun sendNotification(
        context: Context,
        notificationInfo: NotificationInfo
    ) {
        var title = notificationInfo.title
        var messageBody = notificationInfo.messageBody
        val target = notificationInfo.pushUrl
        val pushId = notificationInfo.pushId
        val image = notificationInfo.imageUrl
        val largeIcon = notificationInfo.largeIcon
        
        //use timestamp as notification id
        val id = (System.currentTimeMillis() / 1000L).toInt()
        // Empty or null title and body fall back to string resources, so the notification and both
        // styles always have text.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name)
        }
        if (TextUtils.isEmpty(messageBody)) {
            messageBody = context.resources.getString(R.string.notification_default_content)
        }
        val intent = Intent(context, DeepLinkActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("click", true)
        // If parsing throws, the error is printed and the intent goes on without data; the raw
        // target is still passed as the jumpto extra.
        try {
            intent.data = Uri.parse(target)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (pushId != null) {
            intent.putExtra("push_id", pushId)
        }
        intent.putExtra("jumpto", target)
        // Using the notification id as request code keeps each notification's PendingIntent
        // separate from earlier ones.
        val requestID = id
        val pendingIntent: PendingIntent
        // Android S and later require a mutability flag, so the immutable flag is used there;
        // older versions use FLAG_ONE_SHOT, so the intent can be sent only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                context,
                requestID,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pendingIntent = PendingIntent.getActivity(
                context,
                requestID,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        
        var channelId: String? = null
        // Each notification gets its own low-importance channel named after its id. On O and later
        // the channel's settings, not the builder's sound, decide how it alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "channel_$id"
            val channelName = "channel_name_$id"
            val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Below O no channel is created, and the empty channel id is passed but not used.
        val notificationBuilder = NotificationCompat.Builder(context, channelId ?: "")
        notificationBuilder.setSmallIcon(R.drawable.ic_status)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(messageBody)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setShowWhen(true)
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.color_ea3942))
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)
        
        // Read by the callbacks when they run, to decide whether the text style may be applied
        // without replacing a picture style.
        var largeIconDownloading = false
        var bigImageDownloading = false
        if (StringUtils.isNotEmpty(largeIcon)) {
            // The id is added before the download starts, so a callback for the other image cannot
            // post while this one is still loading.
            largeIconPendingIds.add(id)
            largeIconDownloading = true
            largeIconStartTime = System.currentTimeMillis()
            ImageDownloadUtils.getInstance().downloadImage(context, largeIcon, object : ImageDownloadUtils.DownLoadImageInterface {
                override fun onFailure() {
                    recordError(Throwable("push download image failed"))
                    largeIconEndTime = System.currentTimeMillis()
                    // The text style is applied only when no big picture was requested, so it
                    // never replaces a BigPictureStyle.
                    if (!bigImageDownloading) {
                        applyBigTextStyle(title, messageBody, notificationBuilder)
                    }
                    // Removed before building, so the last callback to finish sees no pending id
                    // and posts.
                    largeIconPendingIds.remove(id)
                    notificationBuilder.build().apply {
                        showNotification(context, notificationInfo, notificationManager, id, this)
                    }
                }
                
                override fun onSuccess(bitmap: Bitmap?) {
                    largeIconEndTime = System.currentTimeMillis()
                    if (bitmap != null && !bitmap.isRecycled) {
                        try {
                            // If the copy throws, the error is recorded and the notification is
                            // posted without a large icon.
                            val newBitmap = bitmap.copy(bitmap.config, bitmap.isMutable)
                            notificationBuilder.setLargeIcon(newBitmap)
                        } catch (e: Exception) {
                            Crashlytics.recordException(e)
                        }
                    }
                    if (!bigImageDownloading) {
                        applyBigTextStyle(title, messageBody, notificationBuilder)
                    }
                    largeIconPendingIds.remove(id)
                    notificationBuilder.build().apply {
                        showNotification(context, notificationInfo, notificationManager, id, this)
                    }
                }
            })
        }
        
        if (StringUtils.isNotEmpty(image)) {
            bigImageDownloading = true
            bigImagePendingIds.add(id)
            bigImageStartTime = System.currentTimeMillis()
            ImageDownloadUtils.getInstance().downloadImage(context, image, object : ImageDownloadUtils.DownLoadImageInterface {
                override fun onFailure() {
                    bigImageEndTime = System.currentTimeMillis()
                    recordError(Throwable("push download image failed"))
                    if (!largeIconDownloading) {
                        applyBigTextStyle(title, messageBody, notificationBuilder)
                    }
                    bigImagePendingIds.remove(id)
                    notificationBuilder.build().apply {
                        showNotification(context, notificationInfo, notificationManager, id, this)
                    }
                }
                
                override fun onSuccess(bitmap: Bitmap?) {
                    // The picture style is set even when the bitmap is null or recycled, in which
                    // case it carries only the title and summary.
                    val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    bigPictureStyle.setBigContentTitle(title)
                    bigPictureStyle.setSummaryText(messageBody)
                    if (bitmap != null && !bitmap.isRecycled) {
                        try {
                            val newBitmap = bitmap.copy(bitmap.config, bitmap.isMutable)
                            bigPictureStyle.bigPicture(newBitmap)
                        } catch (e: Exception) {
                            Crashlytics.recordException(e)
                        }
                    }
                    
                    notificationBuilder.setStyle(bigPictureStyle)
                    bigImageEndTime = System.currentTimeMillis()
                    bigImagePendingIds.remove(id)
                    notificationBuilder.build().apply {
                        showNotification(context, notificationInfo, notificationManager, id, this)
                    }
                }
            })
        }
        
        // With no image requested, the id is in neither set, so the notification is posted at once
        // in text style.
        if (!largeIconDownloading && !bigImageDownloading) {
            applyBigTextStyle(title, messageBody, notificationBuilder)
            notificationBuilder.build().apply {
                showNotification(context, notificationInfo, notificationManager, id, this)
            }
        }
    }
    
    /**
     * A duration is computed only for an image the info asked for; otherwise it is -1. Only values
     * above 0 are sent, so an end time not yet set after its start is dropped. Example: start
     * 1000, end 1350 sends dur 350 with info large_icon. Each event is added and flushed at once.
     */
    private fun reportImageDuration(notificationInfo: NotificationInfo) {
        val largeIconDuration = if (StringUtils.isNotEmpty(notificationInfo.largeIcon)) largeIconEndTime - largeIconStartTime else -1L
        val bigImageDuration = if (StringUtils.isNotEmpty(notificationInfo.imageUrl)) bigImageEndTime - bigImageStartTime else -1L
        val pushId = notificationInfo.pushId
        val largeIconUrl = notificationInfo.largeIcon
        val bigImageUrl = notificationInfo.imageUrl
        if (largeIconDuration > 0) {
            val data = Hashtable<String, Any?>()
            data["mid"] = "8"
            data["et"] = "push_image"
            if (!TextUtils.isEmpty(largeIconUrl)) {
                data["url"] = largeIconUrl
            }
            if (pushId != null) data["pushid"] = pushId
            data["dur"] = largeIconDuration
            data["info"] = "large_icon"
            StatEventManager.addEvent(data)
            StatEventManager.flushEvents()
        }
        if (bigImageDuration > 0) {
            val data = Hashtable<String, Any?>()
            data["mid"] = "8"
            data["et"] = "push_image"
            if (!TextUtils.isEmpty((bigImageUrl))) {
                data["url"] = bigImageUrl
            }
            if (pushId != null) data["pushid"] = pushId
            data["dur"] = bigImageDuration
            data["info"] = "big_image"
            StatEventManager.addEvent(data)
            StatEventManager.flushEvents()
        }
    }
    
    /**
     * The big-text style shows the whole message under the title when the notification is
     * expanded.
     */
    private fun applyBigTextStyle(
        title: String?,
        messageBody: String?,
        notificationBuilder: NotificationCompat.Builder
    ) {
        // Style has a member apply(), so the builder calls are chained instead of using apply { }.
        NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(messageBody)
            .also {
                notificationBuilder.setStyle(it)
            }
    }
}
