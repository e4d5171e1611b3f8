/*
 * A RecyclerView subclass that adds nothing beyond the constructor used when it is inflated from
 * layout XML.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The video list.
 */
public class MyRecyclerview extends RecyclerView {

    public MyRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
