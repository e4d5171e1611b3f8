package com.eltavik.dailyscreen.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a service runs, and the finished recording handed to a list tab created later:
 * fileStrs = {path, name, duration ms} while isFinish is true.
 */
public class ServiceUtils {

    public static boolean isFinish;
    public static String[] fileStrs;

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
