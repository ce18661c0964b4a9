/*
 * Declares a callback that receives the ijkplayer IMediaPlayer, so the handler can query or drive
 * that player directly.
 */
package com.reactlibrary.playerlib.inter.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {

    void onPrepared(IMediaPlayer iMediaPlayer);
}
