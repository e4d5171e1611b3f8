package com.eltavik.dailyscreen.activity;

import com.eltavik.dailyscreen.R;

/**
 * 显示点按操作: how to show touches on screen while recording, as text in the layout; otherwise
 * the same page as HelpActivity.
 */
public class TouchActivity extends HelpActivity {

    @Override
    protected int layout() {
        return R.layout.activity_touch;
    }
}
