/*
 * Writes debug messages to the Android log under one tag while DEBUG is true.
 */
package com.eltavik.dailyscreen.utils;

import android.util.Log;

public class LogUtils {
    final static String TAG = "test2";

    final static boolean DEBUG=true;

    public static void d(String string){
        if (DEBUG)
            Log.d(TAG,string);
    }
}
