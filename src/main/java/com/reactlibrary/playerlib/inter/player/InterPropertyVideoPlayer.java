/*
 * Declares a single seek operation that takes its position as a long.
 */
package com.reactlibrary.playerlib.inter.player;

public interface InterPropertyVideoPlayer {

    void seekTo(long position);
}
