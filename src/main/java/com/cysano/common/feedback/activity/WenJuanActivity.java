package com.cysano.common.feedback.activity;

import android.content.Context;

/**
 * 问卷调查: the survey page, shown like the other web pages.
 */
public class WenJuanActivity extends PrivacyPolicyWebActivity {

    public static void present(Context context, String url) {
        present(context, url, WenJuanActivity.class);
    }
}
