/*
 * Lets the user pick one video from a grid or record a new one, then posts the choice as a sticky
 * EventBus SelectVideoEvent and finishes. handleRouterIntent must create the lateinit presenters
 * before onStart reaches checkPermissionAndLoad. onPostInit builds the grid and title bar, and
 * onStart then starts the permission check and load once. Loaded videos flow from the presenter
 * callback into VideoAdapter, and the adapter reports selection back through onSelectionChanged to
 * show or hide the confirm button. A recorded clip comes back through onActivityResult, where it
 * is measured with MediaMetadataRetriever and checked against the same 2 to 60 second range before
 * being posted.
 */
package club.daltelio.ui.video

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build

import androidx.recyclerview.widget.GridLayoutManager

import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.video.adapter.VideoAdapter
import club.daltelio.ui.video.decoration.VideoDecoration
import club.daltelio.ui.video.events.SelectVideoEvent
import club.daltelio.ui.video.listener.ISelectVideoActivityListener
import club.daltelio.ui.video.model.VideoInfo
import club.daltelio.ui.video.presenter.IPermissionPresenter
import club.daltelio.ui.video.presenter.IVideoLoadPresenter
import club.daltelio.ui.video.presenter.PermissionPresenter
import club.daltelio.ui.video.presenter.VideoLoadPresenter
import club.daltelio.ui.video.record.VideoRecordActivity
import club.daltelio.widget.CustomTitleLinearLayout

import java.io.File

import kotlinx.android.synthetic.main.activity_select_video.*

import org.greenrobot.eventbus.EventBus

@Router("/select_video")
class SelectVideoActivity : BaseActivity(), ISelectVideoActivityListener {

    /**
     * Nullable and set only in setupRecyclerView, so the title-bar click and load callback reach
     * it through safe calls.
     */
    private var videoAdapter: VideoAdapter? = null
    private lateinit var videoLoadPresenter: IVideoLoadPresenter
    private lateinit var permissionPresenter: IPermissionPresenter

    companion object {}

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_video
    }

    /**
     * When checkPermission returns true the load is deferred, and it happens later in
     * onRequestPermissionsResult once storage write permission is granted.
     */
    private fun checkPermissionAndLoad() {
        if (permissionPresenter.checkPermission()) {
            return
        }
        loadVideos()
    }

    private fun setupRecyclerView() {
        // Four columns, which matches the adapter setting each cell height to screen width divided
        // by 4.
        val num = 4
        val layoutManager = GridLayoutManager(this, num)
        photo_recycler_view.layoutManager = layoutManager
        videoAdapter = VideoAdapter(this, this)
        photo_recycler_view.addItemDecoration(VideoDecoration())
        photo_recycler_view.adapter = videoAdapter
    }

    private fun setupTitleBar() {
        custom_title.setRightView(R.layout.view_confirm_btn)
        // The confirm button stays hidden until the adapter reports a selection.
        custom_title.setRightVisible(false)
        custom_title.listener = object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                // Sticky posting lets a subscriber that registers after this screen closes still
                // receive the event; finish runs whether or not anything was selected.
                if (videoAdapter?.getSelectedVideo() != null) {
                    EventBus.getDefault().postSticky(SelectVideoEvent(videoAdapter?.getSelectedVideo()!!))
                }
                finish()
            }

            override fun onBackClick() {
                finish()
            }
        }
    }

    /**
     * Set before the presenter call so that a later onStart, such as after returning from the
     * record screen, does not load again; addVideos appends, so a second load would duplicate
     * every item.
     */
    private var loadStarted: Boolean = false

    private fun loadVideos() {
        loadStarted = true
        videoLoadPresenter.loadVideos(null, null, object : VideoLoadPresenter.OnLoadVideoListener {
            // No videos leaves the grid holding at most the record cell.
            override fun onNoVideos() {
            }

            override fun onVideosLoaded(videos: ArrayList<VideoInfo>) {
                videoAdapter?.addVideos(videos)
                videoAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun handleRouterIntent() {
        videoLoadPresenter = VideoLoadPresenter(this)
        // 100 is the request code that onRequestPermissionsResult handles.
        permissionPresenter = PermissionPresenter(this, 100)
    }

    override fun onPostInit() {
        setupRecyclerView()
        setupTitleBar()
    }

    override fun onRecordVideoClick() {
        // 101 is the request code matched in onActivityResult.
        startActivityForResult(Intent(this, VideoRecordActivity::class.java), 101)
    }

    override fun onSelectionChanged(selected: Boolean) {
        custom_title.setRightVisible(selected)
    }

    /**
     * Broadcasts a media scan for the recorded file; a null file is ignored.
     */
    private fun scanFile(file: File?) {
        if (file == null)
            return
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                // A missing "videoPath" extra is ignored and the screen stays open.
                val videoPath = data?.getStringExtra("videoPath")
                if (videoPath != null) {
                    val file = File(videoPath)
                    scanFile(file)
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(file.absolutePath)
                    // If width, height or duration comes back null, the !! conversions below
                    // throw, and the catch records the exception without closing the screen.
                    val rotation: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    var videoWidthStr: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    var videoHeightStr: String? = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    var durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val videoName = file.name
                    // Portrait-rotated videos report width and height swapped
                    if (rotation != null && (Integer.parseInt(rotation) % 180) == 90) {
                        // A 1920x1080 clip with rotation 90 becomes width 1080 and height 1920;
                        // rotation 180 gives 0 after % 180, so nothing is swapped.
                        val tmp = videoWidthStr
                        videoWidthStr = videoHeightStr
                        videoHeightStr = tmp
                    }
                    val videoInfo = VideoInfo(
                            path = videoPath,
                            duration = durationStr!!.toLong(),
                            width = videoWidthStr!!.toInt(),
                            height = videoHeightStr!!.toInt(),
                            name = videoName
                    )
                    // These are the same bounds as a grid click: 1500 ms is rejected as too short,
                    // 45000 ms passes, and a rejection keeps the screen open.
                    if (videoInfo.duration < 2000) {
                        ToastUtils.showStringRes(R.string.video_short)
                        return
                    }
                    if (videoInfo.duration > 60 * 1000) {
                        ToastUtils.showStringRes(R.string.video_long)
                        return
                    }
                    // The recorded clip is posted directly, bypassing the adapter's selection.
                    EventBus.getDefault().postSticky(SelectVideoEvent(videoInfo))
                    finish()
                }
            } catch (e: Exception) {
                // Any failure while reading metadata or parsing is recorded with no toast, and the
                // user stays on the grid.
                Crashlytics.recordException(e)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 100) {
            // The current permission state is checked rather than grantResults.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos()
            } else {
                // Denying the permission closes the screen.
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, but it loads only until the first load has begun.
        if (!loadStarted)
            checkPermissionAndLoad()
    }
}
