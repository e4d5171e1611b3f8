/*
 * Keeps at most one small and one big floating window in static fields, and adds or removes them
 * through the application's window manager. Each create call does nothing while its window exists.
 * Each remove call detaches the window and clears its field, so the window can be created again.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds and removes the small and big floating windows over other apps.
 */
public class MyWindowManager {

    public static FloatWindowSmallView smallWindow;
    private static FloatWindowBigView bigWindow;

    private static WindowManager windowManager(Context context) {
        // Using the application context keeps the window manager from holding an activity.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private static WindowManager.LayoutParams params(int width, int height, int gravity) {
        // TYPE_PHONE draws over other apps, FLAG_NOT_FOCUSABLE leaves key input to the app behind,
        // and TRANSLUCENT allows transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public static void createSmallWindow(Context context) {
        if (smallWindow == null) {
            smallWindow = new FloatWindowSmallView(context.getApplicationContext());
            windowManager(context).addView(smallWindow, params(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            windowManager(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void createBigWindow(Context context) {
        if (bigWindow == null) {
            bigWindow = new FloatWindowBigView(context.getApplicationContext());
            // The big window takes its fixed size from its own class and sits in the screen
            // centre.
            windowManager(context).addView(bigWindow, params(FloatWindowBigView.viewWidth,
                    FloatWindowBigView.viewHeight, Gravity.CENTER));
        }
    }

    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            windowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    public static void smallWindowVisible() {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.VISIBLE);
        }
    }

    public static void smallWindowGone() {
        if (smallWindow != null) {
            // A gone window takes no space, but createSmallWindow still counts it as existing;
            // smallWindowVisible shows it again.
            smallWindow.setVisibility(View.GONE);
        }
    }
}
