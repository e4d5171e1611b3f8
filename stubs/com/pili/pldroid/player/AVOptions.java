/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the members
 * this app calls, played by android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Player options by key. The stand-in honours "start-position" (ms to start from) and
 * "accurate-seek" (1 = seek to the exact frame); the others are kept and have no effect on
 * MediaPlayer.
 */
public class AVOptions {

    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_CACHE_DIR = "cache-dir";

    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defValue) {
        Object value = options.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }
}
