/*
 * A floating view showing the recording time in its text field; tapping it swaps to the big
 * floating window.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

/**
 * The small floating window: the recording time. A tap opens the big window in its place.
 */
public class FloatWindowSmallView extends LinearLayout {

    public TextView tv_time;

    public FloatWindowSmallView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden rather than removed, so the small window stays attached and can be shown
                // again without being added twice.
                MyWindowManager.smallWindowGone();
                MyWindowManager.createBigWindow(context);
            }
        });
    }
}
