/*
 * Opens a routed screen for picking photos and returns the chosen images to the page as data URIs.
 * handle saves the callback, registers for SelectPhotosEvent and starts the screen, and onEvent
 * answers. The bus registration ends when either the event or the screen's result comes first.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import android.net.Uri
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.events.SelectPhotosEvent
import club.daltelio.utils.ImageUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonArray
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GetAlbumImagesModule : BaseModule<String> {

    /**
     * There is one slot per module instance, so a second call before the event overwrites the
     * first caller's callback.
     */
    private var callback: CallBackFunction? = null

    @SuppressLint("CheckResult")
    override fun handle(baseView: IBaseView, text: String?, callback: CallBackFunction?) {
        if (text == null)
            return
        this.callback = callback

        EventBus.getDefault().register(this)
        val intent = RouterManager.buildIntent(baseView.context, Uri.parse(text))
        // baseView.context must be a BaseActivity for this cast. The activity result itself is
        // never read; photos arrive only through the event.
        AvoidOnResult(baseView.context as BaseActivity)
                .startForResult(intent, 99)
                .subscribe({ result ->
                    EventBus.getDefault().unregister(this)
                }, { err ->
                    EventBus.getDefault().unregister(this)
                })
    }

    @Subscribe
    fun onEvent(photosEvent: SelectPhotosEvent) {
        EventBus.getDefault().post(photosEvent)
        EventBus.getDefault().unregister(this)
        val photos = photosEvent.photos
        if (photos == null || photos.isEmpty())
            callback?.onCallBack(buildJsonObject(1, "").toString())
        else {
            val images = JsonArray()
            photos.size.let {
                for (i in 0 until it) {
                    val photo = photos[i]
                    // Photos without a bitmap are left out. Two photos with one missing bitmap
                    // give a one-item array, and if all are missing the reply is still code 0 with
                    // an empty array.
                    if (photo?.bitmap != null)
                        images.add("data:image/${photo.imageType};base64,${ImageUtils.encodeBase64(photo.bitmap)}")
                }
            }


            callback?.onCallBack(buildJsonObject(0, "").apply {
                add("images", images)
            }.toString())
        }
    }

    companion object
}
