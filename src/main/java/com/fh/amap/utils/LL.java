/*
 * Wraps android.util.Log with a fixed default tag, and adds dd for messages longer than one log
 * line.
 */
package com.fh.amap.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LL {
    private static final String TAG = "WebLoc";
    /**
     * Logcat cuts a line at about 4000 characters, so dd prints long text in pieces.
     */
    private static final int MAX_LENGTH = 3000;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dd(String tag, String msg) {
        if (msg == null) {
            Log.d(tag, "null");
            return;
        }
        // Splits the message into 3000-character pieces. A 7000-character message is logged as
        // [0,3000), [3000,6000) and [6000,7000). An empty message logs nothing.
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.d(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
