/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar), which no registry serves: a row of labelled tabs
 * that switches a ViewPager and follows its page.
 */
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JPTabBar extends LinearLayout {

    private static final int SELECTED = Color.parseColor("#E53935");
    private static final int NORMAL = Color.parseColor("#757575");

    private ViewPager pager;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One tab per title; a tap shows its page. */
    public void setTitles(String... titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(index);
                    }
                    setSelectTab(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectTab(0);
    }

    /** The pager whose page the tabs switch and follow. */
    public void setContainer(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
    }

    /** Marks tab index as the selected one. */
    public void setSelectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            ((TextView) tab).setTextColor(i == index ? SELECTED : NORMAL);
        }
    }
}
