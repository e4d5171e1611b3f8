/*
 * Adds one CamerWindow to the WindowManager in onCreate and removes it in onDestroy, so the
 * overlay exists only while the service does. onBind returns null, so the service is only started,
 * never bound. The window wraps its content and is pinned to the top-left corner. It neither takes
 * focus nor catches touches outside itself, so the app beneath keeps receiving input.
 */
package com.eltavik.dailyscreen.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.eltavik.dailyscreen.views.CamerWindow;

/**
 * 主播模式: shows the front-camera overlay (CamerWindow) over other apps while the service runs,
 * and removes it when the service is destroyed.
 */
public class CamerViewService extends Service {
    WindowManager wm;
    CamerWindow camerWindow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; earlier versions take
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps the keyboard and back key with the app below, and NOT_TOUCH_MODAL
        // lets touches outside the window pass through.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        camerWindow = new CamerWindow(getApplicationContext());
        wm.addView(camerWindow, params);
    }

    @Override
    public void onDestroy() {
        if (camerWindow != null) {
            wm.removeView(camerWindow);
        }
        super.onDestroy();
    }
}
