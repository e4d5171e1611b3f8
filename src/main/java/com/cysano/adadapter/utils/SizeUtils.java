/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel.
 */
package com.cysano.adadapter.utils;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
