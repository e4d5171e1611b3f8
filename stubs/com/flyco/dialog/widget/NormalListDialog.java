/*
 * Stand-in for FlycoDialog (com.flyco), which no registry serves: the list dialog and its
 * animation hook, as the video tab calls them.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

/**
 * A titled list of menu items, each with its icon; a tap reaches OnOperItemClickL.
 */
public class NormalListDialog extends Dialog {

    private final ArrayList<DialogMenuItem> items;
    private String title;
    private int titleBgColor = Color.DKGRAY;
    private int itemTextColor = Color.BLACK;
    private float itemTextSize = 15;
    private BaseAnimatorSet showAnim, dismissAnim;
    private OnOperItemClickL listener;
    private LinearLayout content;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NormalListDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalListDialog titleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public NormalListDialog itemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public NormalListDialog itemTextSize(float sp) {
        itemTextSize = sp;
        return this;
    }

    public NormalListDialog showAnim(BaseAnimatorSet anim) {
        showAnim = anim;
        return this;
    }

    public NormalListDialog dismissAnim(BaseAnimatorSet anim) {
        dismissAnim = anim;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Context context = getContext();
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(titleBgColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        content.addView(titleView);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<DialogMenuItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                DialogMenuItem item = getItem(position);
                row.setText(item.operName);
                row.setTextColor(itemTextColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
                row.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
                row.setCompoundDrawablePadding(16);
                row.setPadding(32, 24, 32, 24);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        content.addView(list);
        setContentView(content);
        super.show();
        if (showAnim != null) {
            showAnim.setAnimation(content);
        }
    }

    /**
     * Plays the dismiss animation, then closes.
     */
    @Override
    public void dismiss() {
        // This class waits only for a view Animation that setAnimation leaves on content, for that
        // animation's duration; FlycoDialog closes when its animator set reports its end, so an
        // animator-based dismiss animation here closes at once.
        Animation animation = null;
        if (dismissAnim != null && content != null) {
            dismissAnim.setAnimation(content);
            animation = content.getAnimation();
        }
        if (animation == null) {
            super.dismiss();
            return;
        }
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                NormalListDialog.super.dismiss();
            }
        }, animation.getDuration());
    }
}
