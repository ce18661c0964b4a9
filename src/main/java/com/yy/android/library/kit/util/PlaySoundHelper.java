package com.yy.android.library.kit.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.core.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Short sounds over SoundPool, addressed by a key of the caller's choosing.
 */
public class PlaySoundHelper {

    public interface OnLoadCompleteListener {
        /**
         * @param keyAndSample the key that finished loading and its SoundPool sample id
         */
        void onLoadComplete(Pair<String, Integer> keyAndSample);
    }

    private final SoundPool soundPool;
    private final Map<String, Integer> samples = new HashMap<>();
    private final Map<Integer, String> keys = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();
    private final Map<String, Integer> streams = new HashMap<>();
    private OnLoadCompleteListener listener;

    @SuppressWarnings("deprecation")
    public PlaySoundHelper(Context context, int streamType) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                .build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            String key;
            synchronized (PlaySoundHelper.this) {
                key = keys.get(sampleId);
                if (key == null || status != 0) {
                    return;
                }
                loaded.add(key);
            }
            if (listener != null) {
                listener.onLoadComplete(Pair.create(key, sampleId));
            }
        });
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Loading a key again replaces its earlier sound.
     */
    public synchronized void load(String key, File file) {
        Integer old = samples.remove(key);
        if (old != null) {
            keys.remove(old);
            loaded.remove(key);
            soundPool.unload(old);
        }
        int sampleId = soundPool.load(file.getPath(), 1);
        samples.put(key, sampleId);
        keys.put(sampleId, key);
    }

    public synchronized boolean isLoaded(String key) {
        return loaded.contains(key);
    }

    /**
     * @param loop SoundPool's loop count: 0 plays once, -1 repeats until stopped
     */
    public synchronized void play(String key, int loop) {
        Integer sampleId = samples.get(key);
        if (sampleId != null && loaded.contains(key)) {
            stop(key);
            streams.put(key, soundPool.play(sampleId, 1f, 1f, 1, loop, 1f));
        }
    }

    public synchronized void stop(String key) {
        Integer streamId = streams.remove(key);
        if (streamId != null) {
            soundPool.stop(streamId);
        }
    }

    public synchronized void release() {
        soundPool.release();
        samples.clear();
        keys.clear();
        loaded.clear();
        streams.clear();
    }
}
