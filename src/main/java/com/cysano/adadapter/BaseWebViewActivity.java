package com.cysano.adadapter;

import android.os.Bundle;
import android.widget.TextView;

import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.eltavik.dailyscreen.R;

/**
 * The ad link's web page: the url comes as "webUrl" and the title as "title".
 */
public class BaseWebViewActivity extends PrivacyPolicyWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("webUrl"));
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
    }
}
