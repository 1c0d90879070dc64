/*
 * Builds a new formatter on each call, so no SimpleDateFormat is shared between threads. The time
 * is in the default time zone.
 */
package com.fh.amap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * 当前时间，如 2026-12-16 16:31:00
     */
    public static String getNowTimes() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
