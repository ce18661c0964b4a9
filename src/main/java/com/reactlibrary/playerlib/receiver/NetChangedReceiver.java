/*
 * Reacts to connectivity broadcasts for one URL. When the device has no connected network, it
 * finds the player registered for that URL in VideoPlayerManager and pauses it if it is playing.
 * Broadcasts while a connection is present are ignored, so playback is never resumed here.
 */
package com.reactlibrary.playerlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.reactlibrary.playerlib.manager.VideoPlayerManager;
import com.reactlibrary.playerlib.player.AbsVideoPlayer;
import com.reactlibrary.playerlib.utils.VideoLogUtil;
import com.reactlibrary.playerlib.utils.VideoPlayerUtils;

/**
 * Pauses the current player of one URL when the network is lost.
 */
public class NetChangedReceiver extends BroadcastReceiver {
    private final String url;

    public NetChangedReceiver(String url) {
        this.url = url;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VideoPlayerUtils.isConnected(context)) {
            return;
        }
        AbsVideoPlayer player = VideoPlayerManager.getInstance(url).getCurrentVideoPlayer();
        // For a LiveVideoPlayer, isPlaying means state 3 only, so buffering and paused players are
        // left alone.
        if (player != null && player.isPlaying()) {
            VideoLogUtil.log("广播监听---------网络断开，暂停播放");
            player.pause2();
        }
    }
}
