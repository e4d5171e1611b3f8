/*
 * Stand-in for LoadToast (net.steamcrafted:load-toast), which no registry serves: a small
 * progress toast laid over the activity's content. show() adds it at the top centre, success()
 * removes it.
 */
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a spinner-and-label row in code and adds it to the activity's content at most once;
 * success() here just removes it, where the library first shows a success mark.
 */
public class LoadToast {

    private final Activity activity;
    private final LinearLayout view;
    private final TextView textView;

    public LoadToast(Context context) {
        activity = (Activity) context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding * 2, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        view.addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        view.addView(textView);
    }

    public void setTranslationY(int y) {
        view.setTranslationY(y);
    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        if (view.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void success() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
