/*
 * Converts dp to pixels by delegating to SizeUtils.dp2px with the arguments reordered.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;

import com.cysano.adadapter.utils.SizeUtils;

public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        return SizeUtils.dp2px(dp, context);
    }
}
