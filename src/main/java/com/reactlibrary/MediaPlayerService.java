/*
 * Android service that exposes a static IMediaPlayer field through getMediaPlayer and builds or
 * sends the Intent that starts it. onBind returns null, so the service can be started but gives no
 * binder to callers that bind.
 */
package com.reactlibrary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer mediaPlayer;

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        context.startService(getIntent(context));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
