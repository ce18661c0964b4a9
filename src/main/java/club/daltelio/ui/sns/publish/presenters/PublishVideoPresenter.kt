/*
 * Shows the selected video in a horizontal RecyclerView and passes video edits between the adapter
 * and the publish screen. The constructor wires a horizontal LinearLayoutManager and a
 * PublishVideoAdapter given this presenter, so rows can call removeVideo and previewVideo. The
 * adapter keeps the video and its upload progress. Removal reports a statistic event, then tells
 * the activity to update its publish state.
 */
package club.daltelio.ui.sns.publish.presenters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.ui.sns.publish.adapters.PublishVideoAdapter
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface
import club.daltelio.ui.video.model.VideoInfo

class PublishVideoPresenter(private var context: Context, private var recyclerView: RecyclerView, private var publishActivityInterface: IPublishActivityInterface) :IPublishVideoPresenter {

    private val adapter = PublishVideoAdapter(this)

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }

    override fun removeVideo(video: VideoInfo, view: View) {
        //统计事件上报
        StatAddEventUtil.reportEvent(view, 3, publishActivityInterface)
        adapter.removeVideo(video)
        // Unlike photo removal, this runs on every removal, with no item count check.
        publishActivityInterface.updatePublishState(false, false)
    }

    override fun setVideo(video: VideoInfo) {
        adapter.setVideo(video)
    }

    override fun setUploadProgress(progress: Int) {
        adapter.setUploadProgress(progress)
    }

    override fun getVideo(): VideoInfo? {
        return adapter.getVideo()
    }

    override fun previewVideo() {
        publishActivityInterface.previewVideo()
    }
}
