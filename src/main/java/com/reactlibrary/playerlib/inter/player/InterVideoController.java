/*
 * Receives the player's state as an int; AbsVideoPlayer.pause2 calls it after every pause attempt
 * when a controller is set.
 */
package com.reactlibrary.playerlib.inter.player;

/**
 * 接收播放器状态变化
 */

public interface InterVideoController {


    void onStateChanged(int state);
}
