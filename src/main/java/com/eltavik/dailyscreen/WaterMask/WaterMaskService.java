/*
 * Shows a small floating overlay window in the top-right corner of the screen for as long as this
 * service exists. onCreate inflates the water_mask_layout and adds it through the WindowManager,
 * and onDestroy removes the same view. onBind returns null, so clients cannot bind to the service;
 * it can only be started.
 */
package com.eltavik.dailyscreen.WaterMask;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltavik.dailyscreen.R;

public class WaterMaskService extends Service {
    WindowManager.LayoutParams params;
    WindowManager wm;
    FrameLayout water_mask_layout;
    @Override
    public void onCreate() {
        super.onCreate();
        initWaterMask();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        // Removes the view only if it was inflated, so teardown after a failed onCreate does not
        // pass null to removeView.
        if (water_mask_layout != null) {
            wm.removeView(water_mask_layout);
        }
        super.onDestroy();
    }

    private void initWaterMask(){
        params = new WindowManager.LayoutParams();
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 类型
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        // The overlay never takes input focus, and touches outside its bounds pass through to the
        // windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //右浮窗
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // With right and top gravity, x and y are offsets in pixels from the right and top edges.
        params.x = 100;
        params.y = 100;
        // Converts 50dp to pixels for the current density; at density 2.0 the result is 100
        // pixels.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        water_mask_layout = (FrameLayout) LayoutInflater.from(getApplication()).inflate(R.layout.water_mask_layout, null);
        wm.addView(water_mask_layout,params);
    }
}
