/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String convertSecondsToTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
