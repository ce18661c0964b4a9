/*
 * Shows a video post as a cover image with a start button and plays it in a container as wide as
 * the screen through the shared MediaPlayerManager. setVideoData stores the post data and resets
 * the view to its cover state. startPlayback releases whatever layout VideoPlayerManager holds,
 * attaches a fresh texture view, hands the URL to the player and then registers itself as current.
 * The player callbacks drive the loading spinner, the cover and the volume and timer controls,
 * which a VideoHandler fades out after three seconds and refreshes every 500 ms until then. Each
 * playback stage sends an analytics event through StatManager and, when a base view is set,
 * through StatAddEventUtil.
 */
package club.daltelio.player

import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.statistic.StatManager
import club.daltelio.baselibrary.statistic.constants.StatEventType
import club.daltelio.baselibrary.statistic.pages.SnsPageConstants
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.utils.ImageUtils
import club.daltelio.widget.IconFontTextView
import java.util.Hashtable

class VideoPlayerLayout : FrameLayout, View.OnClickListener, IVideoPlayerInterface {
    private var baseView: IBaseView? = null
    private val tag: String = VideoPlayerLayout::class.java.simpleName
    @BindView(com.ixrera.R.id.container)
    protected lateinit var mContainer: RelativeLayout
    private var videoUrl: String? = null
    private var coverImageUrl: String? = null
    private var videoHeight: Int = 0
    private var videoWidth: Int = 0

    /**
     * Set when playback is requested; the delayed cover hide measures buffering time from it, and
     * releasePlayer resets it to zero.
     */
    private var loadStartTime: Long = 0
    private var duration: Long = 0
    /**
     * Carries the hide-controls and timer-refresh messages; setMuteState, hideControls and
     * releasePlayer clear all of its messages.
     */
    private val handler = VideoHandler(Looper.getMainLooper())
    private val coverHandler = Handler(Looper.getMainLooper())
    private var videoId = ""
    private var noteId = ""
    @BindView(R.id.video_cover)
    protected lateinit var mVideoCover: FrescoImageView
    @BindView(R.id.loading)
    protected lateinit var mLoading: ProgressBar
    @BindView(R.id.start)
    protected lateinit var mStart: ImageView
    @BindView(R.id.volume)
    protected lateinit var mVolume: IconFontTextView
    @BindView(R.id.timer)
    protected lateinit var mTimer: TextView
    @BindView(R.id.surface_container)
    protected lateinit var mSurfaceContainer: FrameLayout
    /**
     * True only between a tap on the start button and the next reportPlayStart, which sends the
     * extra click event and clears it.
     */
    private var userStarted = false
    /**
     * Zero until onPlayStart; reportWatchTime sends nothing while it is zero, and releasePlayer
     * zeroes it, so watch time is sent at most once per start.
     */
    private var playStartTime = 0L

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // The layout must be inflated before ButterKnife binds, or the lateinit view fields stay
        // unset.
        View.inflate(context, getLayoutId(), this)
        ButterKnife.bind(this, this)
        mStart.setOnClickListener(this)
        mSurfaceContainer.setOnClickListener(this)

    }

    private fun getLayoutId(): Int {
        return R.layout.video_view
    }

    /**
     * Makes the container as wide as the screen and derives its height from the video's aspect
     * ratio, capped at 1.33 times the width. For a 1080x1920 video the ratio is about 1.78, so the
     * cap applies; a 1920x1080 video gives 0.5625 of the screen width. A zero width makes the
     * float ratio infinite, which takes the cap, or NaN when both are zero, which falls through to
     * a square, as does a zero height.
     */
    private fun adjustContainerSize(videoWidth: Int, videoHeight: Int) {
        val layoutParams = mContainer.layoutParams
        val screenWidth = ScreenUtils.getScreenWidth()
        layoutParams.width = screenWidth
        val ratio = videoHeight.toFloat() / videoWidth.toFloat()
        if (ratio > 1.33) {
            layoutParams.height = (screenWidth * 1.33).toInt()
        } else if (videoWidth != 0 && videoHeight != 0) {
            layoutParams.height = (screenWidth * ratio).toInt()
        } else {
            layoutParams.height = screenWidth
        }
        mContainer.layoutParams = layoutParams

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start -> {
                userStarted = true
                startPlayback()
            }
            R.id.surface_container -> {
                // While the controls are faded out, a tap only reveals them with the current mute
                // state; once they are visible, a tap toggles mute and reports it.
                if (mVolume.alpha == 0f) {
                    setMuteState(true, MediaPlayerManager.muted)
                } else {
                    val muted = !MediaPlayerManager.muted
                    reportVolumeToggle(muted)
                    setMuteState(true, muted)
                }
            }
        }
    }

    /**
     * Order matters: setupSurface releases whichever layout VideoPlayerManager holds, possibly
     * this one, resetting it to its cover state. The start button and spinner are therefore set
     * afterwards, and this layout becomes current only at the end, where that release can no
     * longer clear it.
     */
    override fun startPlayback() {
        loadStartTime = System.currentTimeMillis()

        reportPlayStart(userStarted)
        setupSurface()
        attachSurfaceView()
        setStartVisible(false)
        setLoadingVisible(true)
        MediaPlayerManager.setDuration(duration)
        // Throws if setVideoData has not been called first.
        MediaPlayerManager.dataSource = videoUrl!!
        VideoPlayerManager.currentLayout = this

    }

    /**
     * A user tap adds a click event before the play event that every start sends; clearing
     * userStarted means later automatic starts send only the play event.
     */
    private fun reportPlayStart(userStarted: Boolean) {
        if (userStarted) {
            val hashtable = Hashtable<String, Any>()
            hashtable["et"] = "click"
            hashtable["o"] = videoId
            hashtable["ot"] = "post_video"
            hashtable["url"] = noteId
            // Sends 0 when muted and 1 when sound is on.
            hashtable[SnsPageConstants.sendType] = if (MediaPlayerManager.muted) 0 else 1
            StatManager.trackEvent(hashtable, context)
            baseView?.let {
                val hashtableNew = Hashtable<String, Any>()
                hashtableNew["noteid"] = noteId
                StatAddEventUtil.reportEvent(this, 9, it, hashtableNew)
            }

            this.userStarted = false
        }

        val hashtable = Hashtable<String, Any>()
        hashtable["et"] = "play"
        hashtable["o"] = videoId
        hashtable["ot"] = "post_video"
        hashtable["url"] = noteId
        hashtable[SnsPageConstants.sendType] = if (MediaPlayerManager.muted) 0 else 1
        StatManager.trackEvent(hashtable, context)
        baseView?.let {
            val hashtableNew = Hashtable<String, Any>()
            hashtableNew["noteid"] = noteId
            StatAddEventUtil.reportEvent(this, 13, it, hashtableNew, 0, "play")
        }


    }

    /**
     * Releases the previous player first, then installs a new texture view with MediaPlayerManager
     * as its surface listener.
     */
    private fun setupSurface() {
        resetSurface()
        MediaPlayerManager.textureView = VideoResizeTextureView(context)
        MediaPlayerManager.textureView!!.surfaceTextureListener = MediaPlayerManager
    }

    private fun attachSurfaceView() {
        mSurfaceContainer.removeAllViews()
        mSurfaceContainer.addView(MediaPlayerManager.textureView,
                FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                )
        )
    }

    /**
     * 设置loading**可见**与否
     */
    private fun setLoadingVisible(visible: Boolean) {
        mLoading.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置开始**可见**与否
     */
    private fun setStartVisible(visible: Boolean) {
        mStart.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setVideoData(videoUrl: String, coverImageUrl: String, videoWidth: Int, videoHeight: Int, duration: Long, videoId: String, noteId: String, baseView: IBaseView?) {
        this.videoUrl = videoUrl
        this.coverImageUrl = coverImageUrl
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.duration = duration
        this.videoId = videoId
        this.noteId = noteId
        this.baseView = baseView
        prepareVideo()
    }

    /**
     * Returns the view to its idle state: container sized, cover and start button shown, spinner
     * hidden and controls fully transparent. It needs coverImageUrl set and throws otherwise.
     */
    private fun prepareVideo() {
        adjustContainerSize(videoWidth, videoHeight)
        setLoadingVisible(false)
        setStartVisible(true)
        setCoverVisible(true)
        mVolume.alpha = 0f
        mTimer.alpha = 0f
        loadCover(coverImageUrl!!)

    }

    private fun setCoverVisible(visible: Boolean) {
        mVideoCover.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun loadCover(imageUrl: String) {
        ImageUtils.loadImage(mVideoCover, imageUrl, false, R.color.black)
    }

    override fun onCompletion() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        MediaPlayerManager.textureView?.setVideoSize(width, height)

    }

    /**
     * 播放信息
     */
    override fun onPlayerInfo(what: Int, extra: Int) {
        // Buffering start reports a buffer event and shows the spinner, buffering end hides it,
        // and other codes are only logged.
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                reportBufferingStart()
                setLoadingVisible(true)
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                setLoadingVisible(false)
            }

        }
        Log.e(tag, "onInfo what " + what + " extra " + extra)
    }


    override fun onPlayStart() {
        // Marks when frames begin so releasePlayer can report watch time, and shows the controls
        // with the current mute state.
        playStartTime = System.currentTimeMillis()
        setStartVisible(false)
        // This Handler is separate from the member handler, so control messages do not cancel this
        // delayed cover hide; releasePlayer cancels it.
        coverHandler.postDelayed({
            setCoverVisible(false)
            // Read when the runnable fires, so the reported buffering time includes the 200 ms
            // delay.
            reportBufferingDuration(System.currentTimeMillis() - loadStartTime)
        }, 200)
        setLoadingVisible(false)
        setMuteState(true, MediaPlayerManager.muted)
    }

    override fun onPlayProgress() {
        reportPlaybackDuration(duration.times(1000))
    }

    override fun onBufferingUpdate(percent: Int) {

    }

    /**
     * 释放播放器的所有资源
     */
    override fun releasePlayer() {
        // Both reports read player state, so they run before MediaPlayerManager.release.
        reportWatchTime()
        reportPlaybackDuration(MediaPlayerManager.currentPosition)
        MediaPlayerManager.release()
        val textureView = MediaPlayerManager.textureView
        // Detaches the shared texture view from whichever container currently holds it.
        if (textureView?.parent != null) {
            (textureView.parent as ViewGroup).removeView(textureView)
        }
        VideoPlayerManager.currentLayout = null
        FFApplication.getProxy(context).getClients(videoUrl).shutdown()
        // Cancelling both handlers stops the timer loop and any pending cover hide, so neither
        // fires after release.
        handler.removeCallbacksAndMessages(null)
        coverHandler.removeCallbacksAndMessages(null)
        // Resets to the cover and start button so the same layout can be started again.
        prepareVideo()
        playStartTime = 0L
        loadStartTime = 0L

    }

    private fun reportBufferingDuration(bufferTime: Long) {
        var hashtable = Hashtable<String, Any>()
        hashtable["et"] = StatEventType.startToPlay
        hashtable["o"] = videoId
        hashtable["ot"] = "post_video"
        hashtable["url"] = noteId
        hashtable["bt"] = bufferTime
        StatManager.trackEvent(hashtable, context)
        baseView?.let {
            hashtable = Hashtable<String, Any>()
            hashtable["noteid"] = noteId
            hashtable["dur"] = bufferTime
            StatAddEventUtil.reportEvent(this, 10, it, hashtable, 0, "play")
        }
    }

    private fun reportBufferingStart() {
        var hashtable = Hashtable<String, Any>()
        hashtable["et"] = StatEventType.buffer
        hashtable["o"] = videoId
        hashtable["ot"] = "post_video"
        hashtable["url"] = noteId
        StatManager.trackEvent(hashtable, context)
        baseView?.let {
            hashtable = Hashtable<String, Any>()
            hashtable["noteid"] = noteId
            StatAddEventUtil.reportEvent(this, 14, it, hashtable, 0, "play")
        }
    }

    /**
     * releasePlayer passes the player position and onPlayProgress passes the stored duration times
     * 1000; a value of zero or less sends nothing.
     */
    private fun reportPlaybackDuration(playTime: Long) {
        if (playTime > 0) {
            var hashtable = Hashtable<String, Any>()
            hashtable["et"] = StatEventType.playEnd
            hashtable["o"] = videoId
            hashtable["ot"] = "post_video"
            hashtable["url"] = noteId
            hashtable[SnsPageConstants.pageType] = playTime
            StatManager.trackEvent(hashtable, context)
            baseView?.let {
                hashtable = Hashtable<String, Any>()
                hashtable["noteid"] = noteId
                hashtable["dur"] = playTime
                StatAddEventUtil.reportEvent(this, 11, it, hashtable, 0, "play")
            }
        }
    }

    /**
     * The sendType, bs and state fields all carry 0 for muted and 1 for sound on.
     */
    private fun reportVolumeToggle(muted: Boolean) {
        val hashtable = Hashtable<String, Any>()
        hashtable[SnsPageConstants.sendType] = if (muted) 0 else 1
        hashtable["et"] = "click"
        hashtable["o"] = "video_sound"
        hashtable["ot"] = "button"
        hashtable["url"] = noteId
        hashtable["bs"] = if (muted) 0 else 1
        StatManager.trackEvent(hashtable, context)
        baseView?.let {
            val hashtableNew = Hashtable<String, Any>()
            hashtableNew["noteid"] = noteId
            hashtableNew["state"] = if (muted) 0 else 1
            StatAddEventUtil.reportEvent(this, 5, it, hashtableNew)
        }
    }

    /**
     * Updates the icon and the shared mute flag, fades volume and timer over 200 ms, then clears
     * pending messages. When showing, it schedules the fade-out after 3 s and starts the timer
     * refresh, so each tap restarts the 3 s countdown.
     */
    private fun setMuteState(showControls: Boolean, isMute: Boolean) {
        val icon = context.getString(if (isMute) R.string.fa_icon_volume_off else R.string.fa_icon_volume_on)
        mVolume.text = icon
        MediaPlayerManager.muted = isMute
        if (showControls) {
            animateAlpha(0f, 1f)
        } else {
            animateAlpha(1f, 0f)
        }
        handler.removeCallbacksAndMessages(null)
        if (showControls) {
            handler.scheduleHide()
            handler.startTimerUpdates()
        }

    }


    /**
     * Animates volume and timer alpha together; onClick reads an alpha of exactly 0 as hidden
     * controls.
     */
    private fun animateAlpha(startValue: Float, endValue: Float) {
        ValueAnimator.ofFloat(startValue, endValue).setDuration(200).apply {
            addUpdateListener { animation ->
                val value = animation?.animatedValue as Float
                mVolume.alpha = value
                mTimer.alpha = value
            }
            start()
        }
    }

    override fun getVideoUrl(): String? {
        return videoUrl
    }

    private fun updateTimer() {
        // Shows the player's remaining time as formatted by VideoHelper.
        mTimer.text = VideoHelper.formatDuration(MediaPlayerManager.remainingTime).toString()
    }

    /**
     * The timer message reposts itself every 500 ms, so the timer keeps updating until this
     * handler's messages are removed; the hide message fades the controls and removes them all,
     * ending that loop.
     */
    inner class VideoHandler(looper: Looper) : Handler(looper) {
        private val hideMessage = 1
        private val timerMessage = 2
        /**
         * super.dispatchMessage still runs posted callbacks, and the message codes are then
         * handled here.
         */
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                hideMessage -> {
                    hideControls()
                }
                timerMessage -> {
                    updateTimer()
                    sendEmptyMessageDelayed(timerMessage, 500L)
                }
            }

        }

        fun scheduleHide() {
            sendEmptyMessageDelayed(hideMessage, 3000)
        }

        fun startTimerUpdates() {
            sendEmptyMessage(timerMessage)
        }
    }

    private fun hideControls() {
        animateAlpha(1f, 0f)
        handler.removeCallbacksAndMessages(null)
    }

    private fun resetSurface() {
        mSurfaceContainer.removeAllViews()
        VideoPlayerManager.releaseCurrent()
    }

    /**
     * Reports wall-clock time since onPlayStart together with the mute state, and sends nothing if
     * playback never started.
     */
    private fun reportWatchTime() {
        if (playStartTime > 0) {
            val hashtable = Hashtable<String, Any>()
            hashtable["et"] = StatEventType.playTime
            hashtable["o"] = videoId
            hashtable["ot"] = "post_video"
            hashtable["url"] = noteId
            hashtable[SnsPageConstants.sendType] = if (MediaPlayerManager.muted) 0 else 1
            hashtable[SnsPageConstants.pageType] = System.currentTimeMillis() - playStartTime

            StatManager.trackEvent(hashtable, context)

            baseView?.let {
                val hashtableNew = Hashtable<String, Any>()
                hashtableNew["noteid"] = noteId
                hashtableNew["dur"] = System.currentTimeMillis() - playStartTime
                StatAddEventUtil.reportEvent(this, 12, it, hashtableNew, 0, "play")
            }
        }


    }
}
