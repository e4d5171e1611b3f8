/*
 * Plays the video whose path comes in the "fileUrl" extra as soon as the screen is created, and
 * stops playback when the screen is destroyed. The "videoid" extra is read too, defaulting to 0.
 */
package com.eltavik.dailyscreen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;

import iknow.android.utils.BaseUtils;

public class VideoCutActivity extends AppCompatActivity {

    PLVideoTextureView mVideoView;
    String filePath;
    int videoid = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        BaseUtils.init(this);
        setContentView(R.layout.activity_cut_video);
        initUI();
    }

    private void initUI() {
        filePath = getIntent().getStringExtra("fileUrl");
        videoid = getIntent().getIntExtra("videoid",0);
        mVideoView = (PLVideoTextureView) findViewById(R.id.video_loader);
        mVideoView.setVideoPath(filePath);
        // Forwards the player's prepared callback to onVideoPrepared.
        mVideoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                onVideoPrepared();
            }
        });
        // Playback is requested right after the path is set, without waiting for the prepared
        // callback.
        mVideoView.start();
    }

    private void onVideoPrepared() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops before the view reference is dropped.
        mVideoView.stopPlayback();
        mVideoView.destroyDrawingCache();
        mVideoView = null;
    }
}
