/*
 * Shows the picked photos in a horizontal RecyclerView and relays photo edits to the publish
 * screen. The constructor wires a horizontal LinearLayoutManager and a PublishPhotoAdapter that
 * gets this presenter back, so adapter rows can call removePhoto. The adapter holds the photo
 * list, and setPhotos, getPhotos and removePhoto all read or change it there. Removal also reports
 * a statistic event and, when the adapter drops to one item, tells the activity to update its
 * publish state.
 */
package club.daltelio.ui.sns.publish.presenters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.adapters.PublishPhotoAdapter
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface

class PublishPhotoPresenter(private var context: Context, private var recyclerView: RecyclerView, private var publishActivityInterface: IPublishActivityInterface): IPublishPhotoPresenter {

    private val adapter = PublishPhotoAdapter(this)

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }

    override fun setPhotos(photos: MutableList<BitmapInfo>) {
        adapter.addPhotos(photos)
    }

    override fun scrollToLast() {
        // Posted to run 20 ms later on the view's queue rather than inside the caller.
        recyclerView.postDelayed({
            // 滚至视线内
            recyclerView.smoothScrollToPosition(10000)
        },20)
    }

    override fun getPhotos(): MutableList<BitmapInfo> {
        return adapter.photos as MutableList<BitmapInfo>
    }

    override fun removePhoto(photo: BitmapInfo, view: View) {
        adapter.removePhoto(photo)
        //统计事件上报
        StatAddEventUtil.reportEvent(view, 2, publishActivityInterface)
        // Checked after removal, so the count already excludes the removed photo.
        if (adapter.itemCount == 1){
            publishActivityInterface.updatePublishState(false, false)
        }
    }

    override fun getBaseView(): IBaseView = publishActivityInterface


}
