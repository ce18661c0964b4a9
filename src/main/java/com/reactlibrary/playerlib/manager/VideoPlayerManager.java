/*
 * Keeps one manager per string tag in a lazily built static map, and each manager holds at most
 * one current AbsVideoPlayer. Switching to a different player releases the old one first, so only
 * one player per tag stays live. The full-screen and active flags are only stored and returned.
 */
package com.reactlibrary.playerlib.manager;

import com.reactlibrary.playerlib.player.AbsVideoPlayer;
import com.reactlibrary.playerlib.utils.VideoLogUtil;

import java.util.HashMap;

/**
 * 单例管理即将播放的VideoPlayer，仅有一个视频进行播放，即多个页面或者
 * list多个item，只会有一个进行播放
 * <p>
 * 根据tag可以有多个manager，使用hashmap实现
 */

public class VideoPlayerManager {

    private static volatile HashMap<String, VideoPlayerManager> instances;
    private boolean fullScreen;

    private AbsVideoPlayer currentVideoPlayer;
    private boolean active = true;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance(String tag) {
        // instances是volatile
        if (instances == null) {
            synchronized (VideoPlayerManager.class) {
                if(instances == null)
                    instances = new HashMap<>();
            }
        }
        VideoPlayerManager instance;
        // The first request for a tag creates and stores its manager, and later requests for the
        // same tag return that same instance.
        if (instances.get(tag) == null) {
            instance = new VideoPlayerManager();
            instances.put(tag, instance);
        }
        return instances.get(tag);
    }

    public void setCurrentVideoPlayer(AbsVideoPlayer videoPlayer) {
        // Passing the current player again does nothing; passing null releases the current player
        // and leaves none.
        if (currentVideoPlayer != videoPlayer) {
            releaseCurrentVideoPlayer();
            currentVideoPlayer = videoPlayer;
        }
    }

    public AbsVideoPlayer getCurrentVideoPlayer() {
        return currentVideoPlayer;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void releaseCurrentVideoPlayer() {
        if (currentVideoPlayer != null) {

            VideoLogUtil.log("setCurrentVideoPlayer--------3333" + currentVideoPlayer.toString());
            currentVideoPlayer.release();
            currentVideoPlayer = null;
        }
    }

}
