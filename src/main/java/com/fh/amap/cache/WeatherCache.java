/*
 * Keeps live-weather lists per adcode in a static map for ten minutes. put stamps each list with
 * the current time and replaces any earlier entry for that code. get returns the list only while
 * it is fresh, and removes an expired entry when it finds one. The list is stored and handed back
 * by reference, so every hit returns the same instance.
 */
package com.fh.amap.cache;

import com.fh.amap.model.WeatherModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实时天气的内存缓存，按 adcode 保存
 */
public class WeatherCache {
    /**
     * 缓存有效期：10分钟
     */
    private static final long EXPIRE_MS = 10 * 60 * 1000L;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static class Entry {
        final List<WeatherModel.WeatherLiveData> lives;
        final long time;

        Entry(List<WeatherModel.WeatherLiveData> lives, long time) {
            this.lives = lives;
            this.time = time;
        }
    }

    /**
     * The cached live list while it is fresh, else null.
     */
    public static List<WeatherModel.WeatherLiveData> get(String adCode) {
        if (adCode == null) {
            return null;
        }
        Entry entry = CACHE.get(adCode);
        if (entry == null) {
            return null;
        }
        // An entry saved at time t is served up to t + 600000 ms inclusive. One millisecond later
        // it is removed and the caller sees a miss.
        if (System.currentTimeMillis() - entry.time > EXPIRE_MS) {
            CACHE.remove(adCode);
            return null;
        }
        return entry.lives;
    }

    public static void put(String adCode, List<WeatherModel.WeatherLiveData> lives) {
        // ConcurrentHashMap rejects null keys and values, so this guard turns such a call into a
        // no-op instead of an exception.
        if (adCode != null && lives != null) {
            CACHE.put(adCode, new Entry(lives, System.currentTimeMillis()));
        }
    }
}
