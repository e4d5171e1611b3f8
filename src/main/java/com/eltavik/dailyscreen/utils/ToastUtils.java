/*
 * Shows messages in one reused long toast whose custom text view fills the width at the top. A
 * null context is ignored.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    public static TextView tv_msg;
    public static Toast mToast;

    public static void showToast(Context context, String msg) {
        if (context!=null){

            // Built once with the first context given; later calls only change the text and show
            // it again.
            if (mToast==null){
                mToast = new Toast(context);
                mToast.setDuration(Toast.LENGTH_LONG);

                tv_msg = new TextView(context);
                tv_msg.setTextColor(Color.WHITE);
                tv_msg.setBackgroundColor(Color.parseColor("#00d4af"));
                tv_msg.setGravity(Gravity.CENTER);
                tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // 50 dp converted to pixels for this display, so density 2 gives 100 px.
                int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                tv_msg.setMinHeight(minHeight);

                mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

                mToast.setView(tv_msg);
            }

            tv_msg.setText(msg);
            mToast.show();
        }
    }
}
