/*
 * Declares screen operations: a full-screen query, a tiny-screen switch and release, which
 * VideoPlayerManager calls when it replaces a player.
 */
package com.reactlibrary.playerlib.inter.player;

public interface InterScreenVideoPlayer {

    boolean isFullScreen();

    public void release();

    void enterTinyScreen();
}
