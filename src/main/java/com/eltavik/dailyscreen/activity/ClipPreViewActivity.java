/*
 * Plays one clip of a video file, from start to end positions in milliseconds passed in the
 * launching intent, with a seek bar and time labels measured from the clip start. onCreate
 * configures the player and wires the listeners that share the playing, completed, isSeek and
 * displayTimerIsWorking flags. While playing, a 100ms background poll advances the seek bar and
 * pauses playback at the clip end. A five-second countdown hides the bottom controls after a tap
 * or seek, and tapping the play area toggles them. The lifecycle methods pause, resume and stop
 * both the player and the poll.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ClipPreViewActivity extends AppCompatActivity {
    private PLVideoTextureView videoPlayView;
    private String videoPath;
    private ImageView playImage;
    private TextView startTimeText, endTimeText;
    private RelativeLayout playLayout, playButtomLayout;
    private SeekBar playSeekBar;

    private CountDownTimer displayTimer;

    private Timer mTimer;

    private int videoStartTime, videoEndTime;

    /**
     * isSeek is true while the user drags the seek bar, and the poll then leaves the progress
     * alone. completed makes the next press of play rewind to the clip start.
     * displayTimerIsWorking records whether the hide countdown is running, so it is not started
     * twice.
     */
    private boolean isSeek = false, completed = false, playing = true,displayTimerIsWorking = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_clip_preview);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        videoStartTime = intent.getIntExtra("videoStartTime", 0);
        // An end of 0 means no end was given; onPrepared then replaces it with the full video
        // duration.
        videoEndTime = intent.getIntExtra("videoEndTime", 0);

        initView();

        AVOptions options = new AVOptions();
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        // Playback begins at the clip start rather than at the beginning of the file.
        options.setInteger("start-position",videoStartTime);


        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);

        videoPlayView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                //宽大于高的视频切换为横屏显示
                if (videoWidth > videoHeight) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                // For example, a start of 2000, an end of 0 and a duration of 10000 give an end of
                // 10000, a seek bar range of 8000 and an end label for 8000ms.
                if (videoEndTime == 0){
                    videoEndTime = (int) videoPlayView.getDuration();
                }
                // The range is set only while the bar's max is still 0, so a later onPrepared
                // leaves it unchanged.
                if(playSeekBar.getMax() == 0){
                    playSeekBar.setMax(videoEndTime - videoStartTime);
                    endTimeText.setText(TimeUtil.timeString(videoEndTime - videoStartTime));
                }
                playImage.setImageResource(R.drawable.icon_stop_mask);
                startTimer();
            }
        });
        videoPlayView.start();
        playing = true;
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playing){
                    playImage.setImageResource(R.drawable.icon_play_mask);
                    // The poll is stopped before pausing, so it does not keep moving the seek bar
                    // while paused.
                    stopTimer();
                    playing = false;
                    videoPlayView.pause();
                }else {
                    playImage.setImageResource(R.drawable.icon_stop_mask);
                    // After the clip has finished, playback is rewound to the clip start before it
                    // continues, and before the poll starts, so its first check does not see the end.
                    if (completed){
                        completed = false;
                        videoPlayView.seekTo(videoStartTime);
                    }
                    startTimer();
                    videoPlayView.start();
                    playing = true;
                    // When the controls are hidden, the play button is hidden again once playback
                    // resumes.
                    if(playButtomLayout.getVisibility() == View.GONE){
                        playImage.setVisibility(View.GONE);
                    }
                }
            }
        });
        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {

                stopTimer();
                playing = false;
                completed = true;
                playImage.setImageResource(R.drawable.icon_play_mask);
                // The bar and the label jump to the full clip length, such as 8000ms for a 2000 to
                // 10000 clip.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
                playImage.setVisibility(View.VISIBLE);
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here; during playback the poll sets the label
                // itself.
                if (fromUser) {
                    startTimeText.setText(TimeUtil.timeString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
                // Progress counts from the clip start, so a progress of 3000 with a start of 2000
                // seeks to 5000.
                videoPlayView.seekTo(seekBar.getProgress() + videoStartTime);
                // After a drag, the countdown is restarted so the controls hide five seconds
                // later.
                if(!displayTimerIsWorking) {
                    displayTimer.start();
                }
            }
        });

        // The countdown runs for 5000ms with 1000ms ticks, and each tick marks it as running. When
        // it finishes, the controls hide unless a drag is in progress. The play button hides only
        // while playing, so a paused video keeps its play button in view.
        displayTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                displayTimerIsWorking = true;
            }

            @Override
            public void onFinish() {
                displayTimerIsWorking = false;
                if(playButtomLayout.getVisibility() == View.VISIBLE && !isSeek){
                    playButtomLayout.setVisibility(View.GONE);
                    if(playing){
                        playImage.setVisibility(View.GONE);
                    }
                }
            }
        };
        displayTimer.start();

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playButtomLayout.getVisibility() == View.VISIBLE){
                    if(playing){
                        playImage.setVisibility(View.GONE);
                    }
                    playButtomLayout.setVisibility(View.GONE);
                    // Cancelling clears the running flag, so the next tap that shows the controls
                    // starts a fresh countdown.
                    if(displayTimerIsWorking){
                        displayTimerIsWorking = false;
                        displayTimer.cancel();
                    }
                }else {
                    // The play button is shown with the controls whether or not the video is
                    // playing.
                    playImage.setVisibility(View.VISIBLE);
                    playButtomLayout.setVisibility(View.VISIBLE);
                    if(!displayTimerIsWorking) {
                        displayTimer.start();
                    }
                }
            }
        });

    }

    private void initView(){
        videoPlayView = (PLVideoTextureView) findViewById(R.id.videoPlayView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        playButtomLayout = (RelativeLayout) findViewById(R.id.playButtomLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll, the countdown and playback are all stopped, so no timer thread keeps touching
        // the released player.
        stopTimer();
        if(displayTimerIsWorking && displayTimer != null){
            displayTimer.cancel();
        }
        playing = false;
        if (videoPlayView != null){
            videoPlayView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, and startTimer then replaces any poll that is
        // already running.
        if(videoPlayView != null){
            videoPlayView.start();
            playing = true;
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll stops with the player, so position checks do not run while the activity is in
        // the background.
        stopTimer();
        if (videoPlayView != null){
            playing = false;
            videoPlayView.pause();
        }
    }

    /**
     * Any existing timer is stopped first, so only one poller runs. It polls every 100ms on a
     * background thread, and text updates are posted to the UI thread. Both methods hold the
     * activity's lock, since the poll itself calls stopTimer.
     */
    private synchronized void startTimer(){
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The clip end is enforced only by this poll, so playback can run up to about
                // 100ms past videoEndTime before it pauses and rewinds to the clip start. An end of
                // 0 is not known yet: onPrepared sets it.
                if(videoEndTime > 0 && videoPlayView.getCurrentPosition() >= videoEndTime){
                    // Cancels this timer, so the poll does not fire again after the clip end until
                    // startTimer is called.
                    stopTimer();
                    playing = false;
                    videoPlayView.pause();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rewind to the clip start and the button change run on the UI
                            // thread, after the pause.
                            videoPlayView.seekTo(videoStartTime);
                            playImage.setImageResource(R.drawable.icon_play_mask);
                            playImage.setVisibility(View.VISIBLE);
                        }
                    });

                }
                if(!isSeek) {
                    // The position is made relative to the clip, so a position of 5000 with a
                    // start of 2000 sets a progress of 3000.
                    playSeekBar.setProgress((int) (videoPlayView.getCurrentPosition() - videoStartTime));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (startTimeText != null) {
                                startTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition() - videoStartTime));
                            }
                        }
                    });
                }
            }
        }, 0, 100);
    }

    private synchronized void stopTimer(){
        if (mTimer != null){
            // Cancelling drops the scheduled poll, purge clears the cancelled task from the queue,
            // and setting the field to null lets startTimer create a new Timer.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
