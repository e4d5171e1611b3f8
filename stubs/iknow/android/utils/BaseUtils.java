/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils;

import android.content.Context;

/**
 * Keeps the application context for the other helpers.
 */
public class BaseUtils {

    private static Context context;

    public static void init(Context context) {
        BaseUtils.context = context.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }
}
