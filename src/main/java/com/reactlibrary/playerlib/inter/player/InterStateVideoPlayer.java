/*
 * Declares a data source setter, queries for the completed, paused, playing, idle and buffering
 * states, and reset2, all left to subclasses of AbsVideoPlayer.
 */
package com.reactlibrary.playerlib.inter.player;

public interface InterStateVideoPlayer {

    void setDataSource(String url);

    boolean isCompleted();

    boolean isPaused();

    boolean isPlaying();

    boolean isIdleState();

    boolean isBufferingState();

    boolean isBufferingPlaying();

    void reset2();
}
