/*
 * Shares content from an Activity to other apps in three ways: ACTION_SEND chooser intents for
 * cached images, text and links; Facebook SDK ShareDialog and MessageDialog for photos and links;
 * and a deep link that opens Messenger directly. Every path reports back through the optional
 * ShareListener. onShareDismiss fires before the share UI appears, and onSaveImage fires once an
 * intent launches or a dialog reports success. onShareStart fires when a Facebook dialog is
 * cancelled, and onShareFailed carries a code and a message. The Facebook methods register their
 * callbacks on the caller's CallbackManager, so their results arrive only through it.
 */
package club.daltelio.ui.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogException
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.encode2
import club.daltelio.ui.share.model.ShareContent
import club.daltelio.ui.share.view.ShareListener
import club.daltelio.utils.ImageDownloadUtils

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog

import java.io.File


object ShareUtil {
    /**
     * Launches the fb-messenger share link carrying content_url. onSaveImage fires as soon as
     * startActivity returns, meaning Messenger opened, not that anything was sent. If no app
     * handles the scheme, the exception is recorded and reported as -2 with the generic failure
     * text.
     */
    private fun openMessengerApp(activity: Activity, content: ShareContent,
                                 listener: ShareListener?) {
        try {
            val content_url = content.content_url;
            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.data = Uri.parse("fb-messenger://share?link=" + encode2(
                content_url) + "&app_id=YOUR_FACEBOOK_APP_ID")
            activity.startActivity(i)
            listener?.onSaveImage();
        } catch (e: ActivityNotFoundException) {
            Crashlytics.recordException(e);
            listener?.onShareFailed(-2, getShareFailedMessage())
        }

    }

    private fun messengerNotInstalledMessage(): String {
        return FFApplication.instance.getString(R.string.messenger_not_install);
    }

    /**
     * Each image URL is resolved to its locally downloaded file, and URLs with no local copy are
     * silently skipped. For example, with three URLs of which two are cached, two URIs are shared.
     * A missing package, an empty result list or a failed launch all report onShareFailed(-2,
     * notExistPrompt).
     */
    fun shareImagesToApp(activity: Activity, packagename: String, notExistPrompt: String,
                         shareContent: ShareContent, listener: ShareListener?) {

        //if app not exist,return
        if (!isPackageInstalled(FFApplication.instance, packagename)) {
            listener?.onShareFailed(-2, notExistPrompt);
            return;
        }
        var i = Intent()
        i.action = Intent.ACTION_SEND
        val imagesUrl = shareContent.images_url;
        val type = shareContent.type;
        val imageList: MutableList<Uri> = mutableListOf();
        imagesUrl?.forEach {
            // Only files ImageDownloadUtils already holds for this type can be shared, since
            // nothing here downloads them.
            val localPath = ImageDownloadUtils.getInstance().getLocalImagePath(activity, type, it)
            if (StringUtils.isNotEmpty(localPath)) {
                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Plain assignment replaces any earlier flags; the read grant is what lets the
                    // receiving app open the content URIs.
                    i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // The authority must match a provider declared in the manifest whose paths
                    // cover localPath, otherwise getUriForFile throws IllegalArgumentException.
                    uri = FileProvider.getUriForFile(activity,
                        "com.ixrera.fileprovider", File(localPath));
                } else {
                    uri = Uri.parse("file://" + localPath)

                }
                imageList.add(uri)
            }
        }
        // This returns before onShareDismiss, so the listener sees only the failure and no
        // dismissal.
        if (imageList.isEmpty()) {
            listener?.onShareFailed(-2, notExistPrompt);
            return;
        }
        listener?.onShareDismiss();
        if (shareContent.is_extra_text == true) {
            i.putExtra(Intent.EXTRA_TEXT, shareContent.content);
        }

        // One image goes in EXTRA_STREAM as a single Uri, and this branch always attaches the
        // content text. Several images go in as an ArrayList under the same key.
        if (imageList.size == 1) {
            i.putExtra(Intent.EXTRA_TEXT, shareContent.content);
            i.putExtra(Intent.EXTRA_STREAM, imageList[0])
        } else {
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(imageList))
        }
        i.type = "image/*"

        if (StringUtils.isNotEmpty(packagename)) {
            // Setting the package limits the chooser's targets to that one app.
            i.`package` = packagename;
        }
        try {
            activity.startActivity(Intent.createChooser(i, FFApplication.instance.resources
                .getString(R.string.share_to)))
            listener?.onSaveImage();
        } catch (e: Exception) {
            e.printStackTrace();
            LogException.logUnloadException(e.message ?: "");
            listener?.onShareFailed(-2, notExistPrompt);

        }
    }

    /**
     * Text shares skip the installed-app check, and a failed launch is only printed, so the
     * listener never hears of it.
     */
    fun shareText(activity: Activity, shareContent: ShareContent, listener: ShareListener?) {
        listener?.onShareDismiss();
        var i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, shareContent.content)
        i.type = "text/plain"

        try {
            activity.startActivity(Intent.createChooser(i, FFApplication.instance.resources
                .getString(R.string.share_to)))
            listener?.onSaveImage();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only content_url as plain text, not the content body, using the same install check and
     * failure reporting as image sharing.
     */
    fun shareLinkToApp(activity: Activity, packagename: String, notExistPrompt: String,
                       shareContent: ShareContent, listener: ShareListener?) {

        if (!isPackageInstalled(FFApplication.instance, packagename)) {
            listener?.onShareFailed(-2, notExistPrompt);
            return;
        }

        listener?.onShareDismiss();
        var i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, shareContent.content_url);
        i.type = "text/plain"

        if (StringUtils.isNotEmpty(packagename)) {
            i.`package` = packagename;
        }

        try {
            activity.startActivity(Intent.createChooser(i, FFApplication.instance.resources
                .getString(R.string.share_to)))
            listener?.onSaveImage();
        } catch (e: Exception) {
            LogException.logUnloadException(notExistPrompt)
            e.printStackTrace();
            listener?.onShareFailed(-2, notExistPrompt);
        }
    }

    //check if a app is exist or not
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // getPackageInfo with flags 0 throws NameNotFoundException for a package the system does
        // not expose. On Android 11 and later that includes installed apps not declared in the
        // manifest's queries.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    //share to facebook messenger
    @Synchronized
    fun shareMessengerImages(activity: Activity, bitmaps: List<Bitmap?>,
                             mCallbackManager: CallbackManager, listener: ShareListener?) {
        listener?.onShareDismiss();
        val messageDialog = MessageDialog(activity)
        messageDialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                listener?.onSaveImage();
            }

            override fun onCancel() {
                listener?.onShareStart();
            }

            override fun onError(error: FacebookException) {
                LogException.logUnloadException(error.message ?: getShareFailedMessage())
                listener?.onShareFailed(-2, error.message ?: getShareFailedMessage())

            }
        });
        try {
            val builder = SharePhotoContent.Builder();
            bitmaps.forEach {
                if (it != null) {
                    val photo = SharePhoto.Builder().setBitmap(it).build()
                    builder.addPhoto(photo)
                }
            }
            messageDialog.show(builder.build())
        } catch (e: Exception) {
            listener?.onShareFailed(-2, e.message ?: getShareFailedMessage());
            LogException.logUnloadException(e.message ?: getShareFailedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Serves as the fallback text whenever an exception or FacebookException has no message of its
     * own.
     */
    fun getShareFailedMessage(): String {
        return FFApplication.instance.getString(R.string.share_failed)
    }

    //share to facebook
    @Synchronized
    fun shareFacebookImages(activity: Activity, bitmaps: List<Bitmap?>,
                            mCallbackManager: CallbackManager, listener: ShareListener?) {
        listener?.onShareDismiss();
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                listener?.onSaveImage();
            }

            override fun onCancel() {
                listener?.onShareStart();
            }

            override fun onError(error: FacebookException) {
                LogException.logUnloadException(error.message ?: getShareFailedMessage())
                listener?.onShareFailed(-2, error.message ?: getShareFailedMessage())

            }
        });
        if (ShareDialog.canShow(SharePhotoContent::class.java)) {
            try {
                val builder = SharePhotoContent.Builder();
                bitmaps.forEach {
                    if (it != null) {
                        val photo = SharePhoto.Builder().setBitmap(it).build()
                        builder.addPhoto(photo)
                    }
                }
                shareDialog.show(builder.build())
            } catch (e: Exception) {
                listener?.onShareFailed(-2, e.message ?: getShareFailedMessage());
                LogException.logUnloadException(e.message ?: getShareFailedMessage());
                e.printStackTrace();
            }

        } else {
            listener?.onShareFailed(-2, getShareFailedMessage());
        }


    }

    /**
     * The mode comes from messagerShowType: 0 opens the Messenger deep link, and 1 shows a
     * MessageDialog with the link and quote. The dialog path falls back to the deep link if it
     * cannot show or throws. A missing Messenger package reports code 202, while every other
     * failure in this object uses -2.
     */
    @Synchronized
    fun shareMessenger(activity: Activity, shareContent: ShareContent, callbackManager: CallbackManager,
                       listener: ShareListener?) {
        if (!isPackageInstalled(activity, "com.facebook.orca")) {
            listener?.onShareFailed(202,
                messengerNotInstalledMessage());
            return;
        }
        listener?.onShareDismiss();
        if (shareContent.messagerShowType == 0) {
            openMessengerApp(activity, shareContent, listener);
        } else {
            val msDialog = MessageDialog(activity)
            msDialog.registerCallback(callbackManager,
                object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        listener?.onSaveImage();
                    }

                    override fun onCancel() {
                        listener?.onShareStart();
                    }

                    override fun onError(error: FacebookException) {
                        listener?.onShareFailed(-2, error.message ?: getShareFailedMessage());
                    }
                })
            if (shareContent.messagerShowType == 1) {

                // A null content_url or quote becomes an empty string before being handed to the
                // builder.
                val content_url = shareContent?.content_url ?: ""
                val quote = shareContent?.quote ?: ""
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    try {
                        msDialog.show(ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(content_url)).setQuote(quote).build())
                    } catch (e: Exception) {
                        e.printStackTrace();
                        openMessengerApp(activity, shareContent, listener);

                    }
                } else {
                    openMessengerApp(activity, shareContent, listener);

                }

            }
        }


    }

    /**
     * Shares content_url with the quote through ShareDialog. Exceptions from show are reported to
     * the listener but not logged, unlike the callback's error path.
     */
    @Synchronized
    fun shareFacebookLink(activity: Activity, shareContent: ShareContent,
                          mCallbackManager: CallbackManager, listener: ShareListener?) {
        listener?.onShareDismiss();
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                listener?.onSaveImage();
            }

            override fun onCancel() {
                listener?.onShareStart();
            }

            override fun onError(error: FacebookException) {
                LogException.logUnloadException(error.message ?: getShareFailedMessage())
                listener?.onShareFailed(-2, error.message ?: getShareFailedMessage())

            }
        });
        val content_url = shareContent?.content_url ?: ""

        // When link content cannot be shown, failure is reported at once and nothing is displayed.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            try {
                shareDialog.show(ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(content_url)).setQuote(shareContent?.quote).build()
                );
            } catch (e: Exception) {
                listener?.onShareFailed(-2, e.message ?: getShareFailedMessage());
            }

        } else {
            listener?.onShareFailed(-2, getShareFailedMessage());
        }


    }


}
