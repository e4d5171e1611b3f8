/*
 * Shows a centered rating popup with five emoji icons and dims the host activity while it is open.
 * A tap on an icon sets sumFraction to that icon's score and repaints all five icons. Commit sends
 * a score of 4 or 5 to the store page and a lower score to FeedbackInputActivity, clears the
 * "firstFB1" preference and closes. The dimming is applied as soon as the popup is constructed and
 * is undone by the dismiss listener, so the context passed in must be an Activity.
 */
package com.eltavik.dailyscreen.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.eltavik.dailyscreen.R;

public class PopupWindowFeedback extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Button btn_dismis;
    private Button btn_commit;
    private ImageView ig_emoji_1;
    private ImageView ig_emoji_2;
    private ImageView ig_emoji_3;
    private ImageView ig_emoji_4;
    private ImageView ig_emoji_5;
    private TextView tv_title;

    /**
     * Starts at 5 to match the all-pressed icons set in initialize, so committing without a tap
     * counts as a top score.
     */
    int sumFraction = 5;

    /**
     * initialize runs inside the constructor, so the host window is already dimmed before
     * showAtBottom is called.
     */
    public PopupWindowFeedback(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow, null);
        btn_dismis = (Button) view.findViewById(R.id.btn_dismis);
        btn_commit = (Button) view.findViewById(R.id.btn_commit);
        ig_emoji_1 = (ImageView) view.findViewById(R.id.ig_emoji_1);
        ig_emoji_2 = (ImageView) view.findViewById(R.id.ig_emoji_2);
        ig_emoji_3 = (ImageView) view.findViewById(R.id.ig_emoji_3);
        ig_emoji_4 = (ImageView) view.findViewById(R.id.ig_emoji_4);
        ig_emoji_5 = (ImageView) view.findViewById(R.id.ig_emoji_5);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        //给按钮添加事件
        ig_emoji_1.setOnClickListener(this);
        ig_emoji_2.setOnClickListener(this);
        ig_emoji_3.setOnClickListener(this);
        ig_emoji_4.setOnClickListener(this);
        ig_emoji_5.setOnClickListener(this);
        btn_dismis.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        setContentView(view);

        initWindow();
        // All five icons start in the score-5 pressed state, matching the initial sumFraction.
        ig_emoji_1.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_2.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_3.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_4.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_pressed);
    }

    private void initWindow() {

        // Size is a fraction of the display: a 1080x1920 screen gives 1080*5/7 = 771 px wide
        // (5400/7, truncated) and 1920/2 = 960 px high. The multiply comes before the divide so
        // the fraction is not lost to integer division.
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        int widthPixels = d.widthPixels;
        int heightPixels = d.heightPixels;
        setWidth(widthPixels * 5 / 7);
        setHeight(heightPixels * 1 / 2);
        // Focusable lets the popup take key events such as back, which dismisses it.
        setFocusable(true);// 设置PopupWindow可获得焦点
        setOutsideTouchable(true);// 设置PopupWindow外部可触摸
        update();

        // A fully transparent background gives the popup a background drawable, so outside taps
        // and the back key can dismiss it, without painting any color behind the layout.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        // Window alpha 0.3 fades the whole activity window; the dismiss listener below puts it
        // back to 1 on every dismissal, whichever way it happens.
        backgroundAlpha((Activity) context, 0.3f);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(Activity activity, float bgAlpha) {
        // The window's attribute object is changed and then pushed back with setAttributes, since
        // the new alpha only takes effect once the attributes are set again. FLAG_DIM_BEHIND is
        // added on both calls and is never cleared here.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 显示popupWindow
     */
    public void showAtBottom(View view) {
        // Places the popup at the screen center with no offset; the view only supplies the window
        // token to attach to.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void wenjuan() {

    }

    @Override
    public void onClick(View v) {
        // For each emoji case, the icons up to the chosen one get that score's pressed drawable
        // and the rest keep their own disabled drawable. Example: a tap on icon 3 draws icons 1 to
        // 3 as emoji_pop_3_pressed and icons 4 and 5 as disabled. Scores 1 to 3 show title
        // p_title2, and scores 4 and 5 show p_title3.
        switch (v.getId()) {
            case R.id.ig_emoji_1:
                //点赞
                sumFraction = 1;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_1_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_2_disabled);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_disabled);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_2:
                //点赞
                sumFraction = 2;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_2_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_2_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_disabled);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_3:
                //点赞
                sumFraction = 3;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_4:
                //点赞
                sumFraction = 4;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title3));
                break;
            case R.id.ig_emoji_5:
                //五颗星
                sumFraction = 5;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_pressed);
                tv_title.setText(context.getString(R.string.p_title3));
                break;
            case R.id.btn_dismis:
                // Closing here skips the preference write, but the dismiss listener still restores
                // the activity's alpha.
                dismiss();
                break;
            case R.id.btn_commit:
                // The threshold splits the scores: 4 and 5, including the untouched default of 5,
                // open the market: details page, and 1 to 3 open the in-app feedback screen.
                if (sumFraction >= 4) {
                    String pinglunUri = "";
                    if ("vivo".equals("huawei")) {
                        pinglunUri = "com.eltavik.dailyscreen.vivo";
                    } else if ("tencent".equals("huawei")) {
                        pinglunUri = "com.eltavik.screenrecordmaster";
                    } else {
                        pinglunUri = "com.eltavik.dailyscreen";
                    }
                    //获取market的数据交换对象
                    Uri uri = Uri.parse("market://details?id=" + pinglunUri);
                    //声明Intent跳转界面;
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app handles market: URIs, the exception is swallowed, so the
                    // flag is still written and the popup still closes.
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        //用户手机中没有安装market
                    }
                } else {
                    context.startActivity(new Intent(context, FeedbackInputActivity.class));

                }

                // firstFB1 is cleared only on commit, not by the dismiss button or an outside tap.
                // commit() writes synchronously before the popup closes.
                final SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("firstFB1", false);
                edit.commit();
                // dismiss fires the listener from initWindow, which restores the window alpha to
                // 1.
                dismiss();
                break;
        }
    }

}
