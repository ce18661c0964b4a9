/*
 * Drives the on-screen controls of a live video player inside a React Native view, and reports
 * playback, progress and seek events to JavaScript through RCTEventEmitter, keyed by the player's
 * view id. The player passes state codes into handleStateChange, which switches the loading, error
 * and center-button views, restyles the seek bar and emits events. The base class's timers call
 * updateProgress and onNetSpeedChanged. Taps on the center button or the like view toggle play and
 * pause, and seek bar drags emit progress-state events and seek the player on release.
 * setVideoPlayer must run before any state, click, progress or attach callback, because each of
 * them dereferences player.
 */
package com.reactlibrary.playerlib.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.target.Target;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.reactlibrary.R;
import com.reactlibrary.bannerlib.Banner;
import com.reactlibrary.playerlib.inter.listener.OnCompletedListener;
import com.reactlibrary.playerlib.inter.listener.OnPlayOrPauseListener;
import com.reactlibrary.playerlib.inter.listener.OnPlayerTypeListener;
import com.reactlibrary.playerlib.inter.listener.OnProgressBarShowListener;
import com.reactlibrary.playerlib.inter.listener.OnVideoBackListener;
import com.reactlibrary.playerlib.manager.VideoPlayerManager;
import com.reactlibrary.playerlib.player.AbsVideoPlayer;
import com.reactlibrary.playerlib.player.LiveVideoPlayer;
import com.reactlibrary.playerlib.receiver.NetChangedReceiver;
import com.reactlibrary.playerlib.utils.VideoLogUtil;
import com.reactlibrary.playerlib.utils.VideoPlayerUtils;

import java.lang.reflect.Field;

/**
 * 直播播放器的控制器
 */
public class LiveVideoPlayerController extends AbsVideoPlayerController implements View.OnClickListener {


    /**
     * Context from the constructor, used for inflation, toasts, receiver registration and
     * dp-to-pixel conversion; the getContext casts elsewhere require it to be a ReactContext.
     */
    private Context context;
    /**
     * Built lazily on the first startHideTimer call and reused afterwards, so the delay it was
     * built with stays in force even if setHideTime changes hideDelay later.
     */
    private CountDownTimer hideTimer;
    private boolean topVisible = false;
    protected LiveVideoPlayer player;
    /**
     * Guards registerNetReceiver and unregisterNetReceiver so repeated attach or detach calls do
     * not register or unregister twice.
     */
    private boolean receiverRegistered;
    private NetChangedReceiver netReceiver;
    private OnCompletedListener completedListener;
    /**
     * Milliseconds before the hide timer finishes; startHideTimer turns a value of zero into 3000.
     */
    private long hideDelay;

    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextView lengthText;
    private LinearLayout loadingLayout;
    private LinearLayout timeLayout;
    private LinearLayout bottomLayout;
    private TextView loadText;
    private LinearLayout changePositionLayout;
    private TextView changePositionText;
    private ProgressBar changePositionProgress;
    private LinearLayout changeBrightnessLayout;
    private ProgressBar changeBrightnessProgress;
    private LinearLayout changeVolumeLayout;
    private ProgressBar changeVolumeProgress;
    private LinearLayout errorLayout;
    private TextView errorText;
    private TextView retryText;
    private LinearLayout completedLayout;
    private RelativeLayout controlLayout;
    private ImageView imageView;
    private ImageView centerStartView;
    private ProgressBar loadingRing;
    /**
     * Public so callers can reach it; onClick treats its taps the same as taps on centerStartView.
     */
    public LikeLoveView likeLoveView;

    /**
     * Starts false and is only reported through getLock.
     */
    private boolean locked = false;

    /**
     * Inflates and binds every view immediately, so all view fields are non-null from here on,
     * while player stays null until setVideoPlayer.
     */
    public LiveVideoPlayerController(Context context,boolean vertical) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns the view to its pre-playback look: cover image and center button shown, seek bar
     * emptied, overlays hidden. Cancelling both timers first stops a late tick from changing the
     * views again.
     */
    public void resetUi() {
        cancelUpdateProgressTimer();
        cancelHideTimer();
        imageView.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        centerStartView.setVisibility(VISIBLE);
        lengthText.setVisibility(INVISIBLE);
        loadingLayout.setVisibility(INVISIBLE);
        errorLayout.setVisibility(GONE);
        completedLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setImage(String imageUrl) {
            // The image is loaded only when the view's context is an Activity that Banner reports
            // as not destroyed; in every other case nothing is loaded and the old image stays.
            if (imageView.getContext() instanceof Activity) {
                if (!Banner.isActivityDestroyed((Activity) imageView.getContext())) {
                    // onlyRetrieveFromCache(true) means the image appears only if Glide already
                    // has it cached, and no network fetch is made; SIZE_ORIGINAL keeps the source
                    // dimensions.
                    Glide.with(imageView)
                            .load(new GlideUrl(Uri.parse(imageUrl).toString(), Headers.DEFAULT))
                            .override(Target.SIZE_ORIGINAL)
                            .onlyRetrieveFromCache(true)
                            .into(imageView);
                }
            }
    }

    @Override
    public void setLength(String length) {

        // A null or empty string hides the label but keeps its layout space, because INVISIBLE is
        // used rather than GONE.
        if (length != null && length.length() > 0) {
            lengthText.setVisibility(VISIBLE);
            lengthText.setText(length);
        } else {
            lengthText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setLength(long length) {
        // Zero or negative lengths hide the label; positive values are formatted by
        // VideoPlayerUtils.formatTime.
        if(length>0){
            lengthText.setVisibility(VISIBLE);
            lengthText.setText(VideoPlayerUtils.formatTime(length));
        } else {
            lengthText.setVisibility(INVISIBLE);
        }

    }

    @Override
    public void setTopPadding(float padding) {
        int sign = padding > 0.0F ? 1 : padding == 0.0F ? 0 : -1;
    }

    @Override
    public boolean getLock() {
        return locked;
    }

    @Override
    protected void hideCenterButton() {
        setCenterVisible(false);
    }

    /**
     * Stops both progress and network-speed polling so no periodic callback updates the views
     * while idle.
     */
    public void showIdle() {

        setTopBottomVisible(false);
        loadingLayout.setVisibility(INVISIBLE);
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();

    }

    /**
     * Shows the loading layout and starts the hide countdown, but stops network-speed polling.
     */
    private void showPreparing() {
        loadingLayout.setVisibility(VISIBLE);
        setTopBottomVisible(false);
        loadText.setText(R.string.loading);
        startHideTimer();
        cancelUpdateNetSpeedTimer();
    }

    /**
     * Unlike preparing, buffering cancels the hide countdown and starts network-speed polling;
     * each poll runs onNetSpeedChanged, which keeps the loading layout visible while the speed is
     * positive.
     */
    private void showBuffering() {
        loadingLayout.setVisibility(VISIBLE);
        loadText.setText(R.string.loading);
        setTopBottomVisible(false);
        cancelHideTimer();
        startUpdateNetSpeedTimer();
    }

    /**
     * Emits onPlayStateChanged with state 1; the cast on getContext throws a ClassCastException if
     * the view was not created with a ReactContext.
     */
    private void onPlaying() {
        imageView.setVisibility(INVISIBLE);
        loadingLayout.setVisibility(INVISIBLE);
        setCenterVisible(false);
        startHideTimer();
        cancelUpdateNetSpeedTimer();
        WritableMap pauseState = Arguments.createMap();
        pauseState.putInt("state",1);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                player.getId(),
                "onPlayStateChanged",
                pauseState);
    }

    /**
     * Shows the center button and stops the hide countdown, so the paused controls stay until
     * something else changes them.
     */
    private void showPaused() {
        loadingLayout.setVisibility(INVISIBLE);
        setCenterVisible(true);
        setTopBottomVisible(true);
        cancelHideTimer();
        cancelUpdateNetSpeedTimer();
    }

    /**
     * The listener runs before any view change. resetUi already cancels the hide and progress
     * timers, so the repeated cancels that follow have no further effect.
     */
    private void onPlayCompleted() {
        if (null != completedListener) {
            completedListener.onCompleted();
        }
        setTopBottomVisible(false);
        setCenterVisible(true);
        resetUi();
        cancelHideTimer();
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();
    }

    /**
     * Keeps the hide countdown running but stops both polling timers, so the error layout is not
     * covered by later progress updates.
     */
    private void showError() {
        loadingLayout.setVisibility(INVISIBLE);
        setTopBottomVisible(false);
        errorLayout.setVisibility(VISIBLE);
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();

    }


    private void cancelHideTimer() {
        if (null != hideTimer) {
            hideTimer.cancel();
        }
    }

    /**
     * Cancelling and then starting again restarts the countdown from the full delay on each call.
     * Interval and total are both hideDelay, so onTick does no useful work and only onFinish
     * matters; for example, with hideDelay 0 it becomes 3000 and onFinish runs about 3 s later.
     */
    private void startHideTimer() {
        if (hideDelay == 0) {
            hideDelay = 3000;
        }
        cancelHideTimer();
        if (null == hideTimer) {
            hideTimer = new CountDownTimer(hideDelay, hideDelay) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    private void initView() {
        // Attaches the inflated layout to this view, so findViews must run after it or every
        // lookup returns null.
        LayoutInflater.from(context).inflate(R.layout.live_video_palyer, this, true);
        findViews();
        bindListeners();
    }

    private void findViews() {

        imageView = findViewById(R.id.image);
        timeLayout = findViewById(R.id.time);
        bottomLayout = findViewById(R.id.bottom);
        centerStartView = findViewById(R.id.center_start);
        positionText = findViewById(R.id.position);
        durationText = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seek);
        lengthText = findViewById(R.id.length);
        loadingLayout = findViewById(R.id.loading);
        loadingRing = findViewById(R.id.pb_loading_ring);
        loadText = findViewById(R.id.load_text);
        changePositionLayout = findViewById(R.id.change_position);
        changePositionText = findViewById(R.id.change_position_current);
        changePositionProgress = findViewById(R.id.change_position_progress);
        changeBrightnessLayout = findViewById(R.id.change_brightness);
        changeBrightnessProgress = findViewById(R.id.change_brightness_progress);
        changeVolumeLayout = findViewById(R.id.change_volume);
        changeVolumeProgress = findViewById(R.id.change_volume_progress);
        errorLayout = findViewById(R.id.error);
        errorText = findViewById(R.id.tv_error);
        retryText = findViewById(R.id.retry);
        completedLayout = findViewById(R.id.completed);
        controlLayout = findViewById(R.id.rl_control);
        likeLoveView = findViewById(R.id.like_love);
        // Only records the flag in topVisible; the center button starts visible until playback
        // begins.
        setTopVisibility(topVisible);
        setCenterVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Retry restarts playback only when VideoPlayerUtils reports a connection; otherwise it
        // shows a toast and the error layout stays.
        if (v == retryText) {
            if (VideoPlayerUtils.isConnected(context)) {
                showLoading();
                player.start();
            } else {
                    Toast.makeText(context, "Network error, please checking you network setting!", Toast.LENGTH_SHORT).show();
            }

        } else if (v == likeLoveView || v == centerStartView) {
            // The toast does not return early, so the play and pause toggle below still runs while
            // offline.
            if (!VideoPlayerUtils.isConnected(context)){
                    Toast.makeText(context, R.string.video_net_error, Toast.LENGTH_SHORT).show();
            }
            // Playing or buffering while playing pauses through pause2 and emits state 2. Paused
            // or buffering while paused resumes. Any other player state takes neither branch. Both
            // branches first set the full-screen flag on the manager that is found by the player's
            // URL.
            if (player.isPlaying() || player.isBufferingPlaying()) {
                setCenterVisible(true);
                VideoPlayerManager.getInstance(player.getUrl()).setFullScreen(true);
                player.pause2();
                WritableMap pauseState = Arguments.createMap();
                pauseState.putInt("state",2);
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayStateChanged",
                        pauseState);
            } else if (player.isPaused() || player.isBufferingPaused()) {
                VideoPlayerManager.getInstance(player.getUrl()).setFullScreen(false);
                player.start();
                setCenterVisible(false);
            }
            // The single-click event is sent with an empty map after every tap, whichever branch
            // ran, including when neither did.
            WritableMap pauseState = Arguments.createMap();
            ReactContext reactContext = (ReactContext) getContext();
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    player.getId(),
                    "onPlayControlSingleClick",
                    pauseState);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void handleStateChange(int state) {
        // Routes the player's codes: -1 shows the error layout and emits state -2; 1 shows
        // loading; 2 starts progress polling and emits onPreparedToPlay with the duration; 3 and 4
        // switch between playing and paused views and restyle the seek bar; 5 prepares; 6 buffers;
        // 7 completes and emits state -1; any other code is ignored.
        switch (state) {
            case -1:
                showError();
                WritableMap errorState = Arguments.createMap();
                errorState.putInt("state",-2);
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayStateChanged",
                        errorState);
                break;
            case 1:
                showLoading();
                break;
            case 2:
                startUpdateProgressTimer();
                cancelUpdateNetSpeedTimer();
                WritableMap state2 = Arguments.createMap();
                state2.putDouble("duration",player.getDuration());
                ReactContext reactContextPre = (ReactContext) getContext();
                reactContextPre.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPreparedToPlay",
                        state2);
                break;
            case 3:
                onPlaying();
                applyNormalSeekStyle();
                break;
            case 4:
                showPaused();
                applyPausedSeekStyle();
                break;
            case 5:
                showPreparing();
                break;
            case 6:
                showBuffering();
                break;
            case 7:
                onPlayCompleted();
                WritableMap completedState = Arguments.createMap();
                completedState.putInt("state",-1);
                ReactContext reactContextCom = (ReactContext) getContext();
                reactContextCom.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayStateChanged",
                        completedState);
                break;
            default:
                break;
        }
    }


    /**
     * 注册网络监听广播
     */
    private void registerNetReceiver() {
        // The receiver is created with the player's URL, so the player must be set before the view
        // is attached. The flag is set even when a receiver object already existed.
        if (!receiverRegistered) {
            if(null == netReceiver){
                netReceiver = new NetChangedReceiver(player.getUrl());
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(netReceiver, filter);
                VideoLogUtil.log("广播监听---------注册网络监听广播");
            }
            receiverRegistered = true;
        }
    }


    /**
     * 更新位置时更新进度
     */
    @Override
    protected void updateProgress() {

        // The seek bar works in percent from 0 to 100. Example: position 30000 and duration 120000
        // give 100f * 30000 / 120000 = 25. With a duration of 0, the float division gives NaN at
        // position 0, which casts to 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        int bufferPercentage = player.getBufferPercentage();
        // The buffer percentage is used as it is for the secondary progress, on the same 0 to 100
        // scale.
        seekBar.setSecondaryProgress(bufferPercentage);
        float progress = 100f * position / duration;
        seekBar.setProgress((int) progress);
        durationText.setText(VideoPlayerUtils.formatTime(duration));

        long speed = player.getTcpSpeed();

        WritableMap state2 = Arguments.createMap();
        // position / 1000 is long division, so the seconds sent to JavaScript are truncated; for
        // example, 30500 ms becomes 30.0.
        state2.putDouble("progress",position/1000);
        ReactContext reactContextPro = (ReactContext) getContext();
        reactContextPro.getJSModule(RCTEventEmitter.class).receiveEvent(
                player.getId(),
                "onProgressChanged",
                state2);
    }

    public void setBottomMargins(int left, int top, int right, int bottom) {
        // The cast requires bottomLayout's parent to be a RelativeLayout; the margins are in
        // pixels, so callers convert with dipToPx if needed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * 设置顶部标题栏是否显示
     */
    @Override
    public void setTopVisibility(boolean visibility) {
        this.topVisible = visibility;
    }

    public void setTopBottomVisible(boolean visible) {
    }


    /**
     * INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not
     * shift when it toggles.
     */
    private void setCenterVisible(boolean visible) {
        centerStartView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 拖动进度条时显示时间位置
     */
    private void bindListeners() {
        // Clicks from the like view, the center button and the retry label all go to onClick,
        // which tells them apart by reference.
        likeLoveView.setSingleTapListener(this);
        likeLoveView.setThemedReactContext((ReactContext) getContext());
        centerStartView.setOnClickListener(this);
        retryText.setOnClickListener(this);
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent containers such as scroll views from taking over a horizontal drag;
                // returning false lets the SeekBar still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user emit events, so the setProgress calls in updateProgress
                // do not send onPlayProgressStateChanged.
                if (fromUser) {
                    // The product is long times int, and then float division gives milliseconds;
                    // for example, duration 120000 and progress 25 give 30000.
                    long position = (long) (player.getDuration() * seekBar.getProgress() / 100f);
                    positionText.setText(VideoPlayerUtils.formatTime(position));
                    WritableMap state1 = Arguments.createMap();
                    state1.putInt("state",2);
                    ReactContext reactContext = (ReactContext) getContext();
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            player.getId(),
                            "onPlayProgressStateChanged",
                            state1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                WritableMap state1 = Arguments.createMap();
                state1.putInt("state",1);
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayProgressStateChanged",
                        state1);
                applyPressedSeekStyle();
                timeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                WritableMap state1 = Arguments.createMap();
                state1.putInt("state",3);
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayProgressStateChanged",
                        state1);
                // Returns the track to the thin playing style or the medium paused style, matching
                // the player's state at release.
                if(player.isPaused()){
                    applyPausedSeekStyle();
                } else {
                    applyNormalSeekStyle();
                }
                timeLayout.setVisibility(View.INVISIBLE);
                WritableMap state2 = Arguments.createMap();
                // With seekThreshold at its default of 0, any release above 0 percent emits state
                // 5, and a release at exactly 0 emits state 4.
                if(seekBar.getProgress()>seekThreshold){
                    state2.putInt("state",5);
                } else {
                    state2.putInt("state",4);
                }

                reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        player.getId(),
                        "onPlayStateChanged",
                        state2);

                // The seek target uses the same percent-to-milliseconds formula as
                // onProgressChanged. The loading layout is hidden after a fixed 200 ms, whether or
                // not the seek has finished.
                long position = (long) (player.getDuration() * seekBar.getProgress() / 100f);
                loadingLayout.setVisibility(VISIBLE);
                player.seekTo(position);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(INVISIBLE);
                    }
                }, 200);


                // Restarts the hide countdown so the controls are hidden after the configured
                // delay from the end of the drag.
                startHideTimer();
            }
        });
    }


    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values; for example, 6 dip at
     * density 2.75 gives 16.5 + 0.5 = 17 pixels.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) ((float) dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void setVideoPlayer(AbsVideoPlayer player) {
        // The base class is informed first. The cast throws if the player is not a
        // LiveVideoPlayer, and the like view then receives the cast player.
        super.setVideoPlayer(player);
        this.player = (LiveVideoPlayer) player;
        likeLoveView.setRnRootView(this.player);
    }

    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    /**
     * Starts both the network-speed and progress timers, hides every other overlay and shows the
     * loading text.
     */
    private void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadText.setText(R.string.loading);
        errorLayout.setVisibility(INVISIBLE);
        completedLayout.setVisibility(INVISIBLE);
        centerStartView.setVisibility(INVISIBLE);
        lengthText.setVisibility(INVISIBLE);
        setTopBottomVisible(false);
        startUpdateNetSpeedTimer();
        startUpdateProgressTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window lifetime and undone in onDetachedFromWindow, so each
        // attach has a matching detach.
        registerNetReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On API 26 and above, the visible loading ring's animation is cleared only while
        // isAnimating reports true; below that, it is cleared whenever the ring is visible.
        unregisterNetReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (loadingRing != null && loadingRing.getVisibility() == View.VISIBLE) {
                if (loadingRing.isAnimating()) {
                    loadingRing.clearAnimation();
                }
            }
        } else {
            if (loadingRing != null && loadingRing.getVisibility() == View.VISIBLE) {
                loadingRing.clearAnimation();
            }
        }
    }

    /**
     * Setting netReceiver to null makes the next attach build a fresh receiver.
     */
    private void unregisterNetReceiver() {
        if (receiverRegistered) {
            if (netReceiver != null) {
                context.unregisterReceiver(netReceiver);
                VideoLogUtil.log("广播监听---------解绑注册网络监听广播");
                netReceiver = null;
            }
            receiverRegistered = false;
        }
    }

    /**
     * 网速改变时更新UI
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onNetSpeedChanged() {
        // A positive TCP speed reported by the player shows the loading layout; zero or negative
        // leaves the views as they are.
        long speed = player.getTcpSpeed();
        if (speed > 0) {
            long s = speed / 1024;
            loadingLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setHideTime(long milliSeconds) {
        this.hideDelay = milliSeconds;
    }

    @Override
    public void setLoadingType(int loadingType) {
        if (loadingType == 1) {
            loadingRing.setVisibility(VISIBLE);
        } else {
            loadingRing.setVisibility(VISIBLE);
        }
    }

    public void setOnPlayOrPauseListener(OnPlayOrPauseListener playOrPauseListener) {

    }

    public void setOnProgressBarShowListener(OnProgressBarShowListener onProgressBarShowListener) {
    }

    public void setOnVideoBackListener(OnVideoBackListener videoBackListener) {

    }

    public void setOnPlayerTypeListener(OnPlayerTypeListener playerTypeListener) {

    }

    /**
     * Pressed style gives a 6 dp track. On API 23 and above, layers 0 to 2 of the LayerDrawable
     * are resized and centred vertically, so the drawable needs at least three layers. Below API
     * 23, reflection writes mMaxHeight on the class two levels above the SeekBar's class; any
     * failure is only printed, and the track keeps its old height.
     */
    private void applyPressedSeekStyle() {
        LayerDrawable progress = (LayerDrawable) getResources().getDrawable(R.drawable.live_video_seek_progress_pressed);

        if(Build.VERSION.SDK_INT >= 23) {
            progress.setLayerHeight(0, dipToPx(context, 6));
            progress.setLayerHeight(1, dipToPx(context,6));
            progress.setLayerHeight(2, dipToPx(context, 6));
            progress.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(1,Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(2, Gravity.CENTER_VERTICAL);
        }

        seekBar.setProgressDrawable(progress);
        seekBar.setMinimumHeight(dipToPx(context, 6));
        seekBar.setThumb(getResources().getDrawable(R.drawable.live_video_seek_thumb_pressed));
        if(Build.VERSION.SDK_INT < 23) {
            try {
                Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
                field.setAccessible(true);
                field.set(seekBar, dipToPx(context, 6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normal style gives a 1 dp track, using the same steps as the pressed style. It is applied
     * when state 3 arrives and after a drag ends while not paused.
     */
    private void applyNormalSeekStyle() {
        LayerDrawable progress = (LayerDrawable) getResources().getDrawable(R.drawable.live_video_seek_progress_normal);

        if(Build.VERSION.SDK_INT >= 23) {
            progress.setLayerHeight(0, dipToPx(context, 1));
            progress.setLayerHeight(1, dipToPx(context,1));
            progress.setLayerHeight(2, dipToPx(context,1));
            progress.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(1,Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(2, Gravity.CENTER_VERTICAL);
        }

        seekBar.setProgressDrawable(progress);
        seekBar.setMinimumHeight(dipToPx(context, 1));
        seekBar.setThumb(getResources().getDrawable(R.drawable.live_video_seek_thumb_normal));
        if(Build.VERSION.SDK_INT < 23) {
            try {
                Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
                field.setAccessible(true);
                field.set(seekBar, dipToPx(context, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paused style gives a 3 dp track, using the same steps. It is applied when state 4 arrives
     * and after a drag ends while paused.
     */
    private void applyPausedSeekStyle() {
        LayerDrawable progress = (LayerDrawable) getResources().getDrawable(R.drawable.live_video_seek_progress_paused);

        if(Build.VERSION.SDK_INT >= 23) {
            progress.setLayerHeight(0, dipToPx(context, 3));
            progress.setLayerHeight(1, dipToPx(context,3));
            progress.setLayerHeight(2, dipToPx(context, 3));
            progress.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(1,Gravity.CENTER_VERTICAL);
            progress.setLayerGravity(2, Gravity.CENTER_VERTICAL);
        }

        seekBar.setProgressDrawable(progress);
        seekBar.setMinimumHeight(dipToPx(context, 3));
        seekBar.setThumb(getResources().getDrawable(R.drawable.live_video_seek_thumb_paused));
        if(Build.VERSION.SDK_INT < 23) {
            try {
                Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
                field.setAccessible(true);
                field.set(seekBar, dipToPx(context, 3));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private percentage threshold read only in onStopTrackingTouch; it is compared with
     * the seek bar's 0 to 100 progress.
     */
    int seekThreshold = 0;

}
