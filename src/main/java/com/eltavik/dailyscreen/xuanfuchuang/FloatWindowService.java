package com.eltavik.dailyscreen.xuanfuchuang;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltavik.dailyscreen.utils.WindowUtils;

/**
 * Keeps the small floating window alive while the floating switch is on: the system restarts a
 * sticky service, and each start puts the window back if it is gone.
 */
public class FloatWindowService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (WindowUtils.isShow) {
            MyWindowManager.createSmallWindow(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
