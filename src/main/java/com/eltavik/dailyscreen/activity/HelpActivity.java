package com.eltavik.dailyscreen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eltavik.dailyscreen.R;

/**
 * 录屏帮助: how to record, as text in the layout.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /** The page's text lives in its layout. */
    protected int layout() {
        return R.layout.activity_help;
    }
}
