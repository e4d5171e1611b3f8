package com.eltavik.dailyscreen.utils;

import java.util.Locale;

/**
 * Time labels of the screens.
 */
public class TimeUtil {

    /**
     * Player position or length, ms → "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String timeString(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A clip border, ms → "mm:ss.S" (tenths of a second).
     */
    public static String clipTimeString(int ms) {
        int value = Math.max(ms, 0);
        return String.format(Locale.US, "%02d:%02d.%d", value / 60000, value / 1000 % 60, value / 100 % 10);
    }

    /**
     * A clip length, ms → "12.5秒".
     */
    public static String clipLengthString(int ms) {
        return String.format(Locale.US, "%.1f秒", Math.max(ms, 0) / 1000f);
    }

    /**
     * The recording timer, seconds → "mm:ss".
     */
    public static String secToTime(int seconds) {
        return timeString(seconds * 1000L);
    }

    /**
     * Recordable time, seconds → "1小时2分3秒".
     */
    public static String secToHMS(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return h + "小时" + m + "分" + s + "秒";
        }
        if (m > 0) {
            return m + "分" + s + "秒";
        }
        return s + "秒";
    }

    /**
     * A video's length in the list, ms → "mm:ss".
     */
    public static String minisec2time(long ms) {
        return timeString(ms);
    }
}
