/*
 * Plays a local video and lets the user pick a clip range by dragging two borders on a thumbnail
 * strip, then trims that range into a new file. onCreate wires the player, seek bar, thumbnail
 * strip and buttons. The first prepare callback learns the duration, builds the strip and opens a
 * frame retriever. Border drags turn pixel margins into startTime and endTime in milliseconds,
 * which the preview and clip actions read. A one-second Timer keeps the seek bar and time label in
 * step with playback; it is started and stopped as playback resumes, pauses, completes or the
 * screen goes away.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bulider.EditVideo;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.ThumbnailView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ClipVideoActivity extends AppCompatActivity {

    private PLVideoTextureView videoPlayView;
    private ImageView playImage, playImageView;
    private TextView startPlayTimeText, endPlayTimeText;
    private SeekBar playSeekBar;
    private Timer mTimer;
    private LinearLayout ll_thumbnail;
    private TextView startTimeText, endTimeText, clipTimeText;
    private ThumbnailView thumbnailView;
    private String videoPath;
    /**
     * Clip range in milliseconds of the video; endTime stays 0 until the player is prepared, and
     * that 0 is what gates the one-time setup in onPrepared.
     */
    private int startTime, endTime = 0;
    /**
     * Video length in milliseconds from the player; used as the seek bar maximum and to scale
     * border positions into times.
     */
    private long durationTime = 0;
    /**
     * isSeek is true while the user drags the seek bar thumb; playing mirrors whether the player
     * was last told to start or pause.
     */
    private boolean isSeek = false, playing = true;
    /**
     * Opened on first prepare and used on the UI thread for still frames while paused; released in
     * onDestroy.
     */
    private MediaMetadataRetriever mediaMetadataRetriever = null;
    /**
     * Screen width minus dp20 in pixels, the strip width that border margins are measured against.
     */
    private float thumbnailWidth;
    private EditVideo editVideo;
    PopupWindow popLoad;
    private String outPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_video);
        videoPath = getIntent().getStringExtra("videoPath");
        thumbnailWidth = ScreenSizeUtils.width - getResources().getDimension(R.dimen.dp20);
        initView();
        AVOptions options = new AVOptions();
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        videoPlayView.start();
        playing = true;
        if (playImageView.getVisibility() == View.VISIBLE) {
            playImageView.setVisibility(View.GONE);
        }
        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                // Runs only while endTime is still 0, so a later prepare keeps the user's chosen
                // range and does not add a second set of thumbnails.
                if (endTime == 0) {
                    durationTime = videoPlayView.getDuration();
                    endTime = (int) videoPlayView.getDuration();
                    playSeekBar.setMax((int) durationTime);
                    endPlayTimeText.setText(TimeUtil.timeString(durationTime));
                    endTimeText.setText(TimeUtil.clipTimeString(endTime));
                    // Pixels that stand for one second of video, passed as the smallest border
                    // gap; e.g. 30000 ms over 1000 px gives ceil(1000/30000*1000) = 34 px.
                    int pxWidth = (int) Math.ceil((1000d / durationTime) * thumbnailWidth);
                    thumbnailView.setMinInterval(pxWidth);
                    initThumbs();
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    // A separate retriever from the one in initThumbs, since this one is used on
                    // the UI thread while that one runs in the background.
                    mediaMetadataRetriever.setDataSource(ClipVideoActivity.this, Uri.parse(videoPath));
                }
                playImage.setImageResource(R.drawable.icon_stop);
                startTimer();
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; the timer is stopped on pause so the seek bar does not tick
                // while nothing plays.
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();
                    videoPlayView.pause();
                    playing = false;
                } else {
                    playImage.setImageResource(R.drawable.icon_stop);
                    startTimer();
                    playImageView.setVisibility(View.GONE);
                    videoPlayView.start();
                    playing = true;
                    if (playImageView.getVisibility() == View.VISIBLE) {
                        playImageView.setVisibility(View.GONE);
                    }
                }
            }
        });
        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                stopTimer();
                playing = false;
                playImage.setImageResource(R.drawable.icon_play);
                // Pins the bar and label to the end, because the last timer tick can be up to a
                // second behind the true end.
                playSeekBar.setProgress(playSeekBar.getMax());
                startPlayTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
            }
        });
        thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftMargin, float rightMargin) {
                // Track length is the strip width minus two dp10 borders and a dp3 gap; e.g. 1040
                // px strip, dp10 = 30, dp3 = 9 gives 971 px, so leftMargin 97.1 maps to 0.1 of
                // 30000 ms = 3000 ms.
                double left_pro = leftMargin / (thumbnailWidth - (int) getResources().getDimension(R.dimen.dp10) * 2 - (int) getResources().getDimension(R.dimen.dp3));
                startTime = (int) Math.round((durationTime) * left_pro);
                startTimeText.setText(TimeUtil.clipTimeString(startTime));

                // The right margin is first shifted by the same 69 px in that example, so a right
                // margin of 1040 becomes 971 and maps to the full 30000 ms.
                rightMargin = rightMargin - (int) getResources().getDimension(R.dimen.dp10) * 2 - (int) getResources().getDimension(R.dimen.dp3);
                double right_pro = rightMargin / (thumbnailWidth - (int) getResources().getDimension(R.dimen.dp10) * 2 - (int) getResources().getDimension(R.dimen.dp3));
                endTime = (int) Math.round((durationTime) * right_pro);
                endTimeText.setText(TimeUtil.clipTimeString(endTime));

                // Clip length shown is the plain difference of the two times in milliseconds.
                clipTimeText.setText(TimeUtil.clipLengthString(endTime - startTime));
            }

            @Override
            public void onScrollStateChange(boolean left, boolean right) {
                if (videoPlayView != null) {
                    if (left) {
                        // While paused, the overlay image shows the sync frame nearest the new
                        // border; the retriever takes microseconds, hence the ×1000.
                        if (!playing && mediaMetadataRetriever != null) {
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(startTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (playImageView.getVisibility() == View.GONE) {
                                playImageView.setVisibility(View.VISIBLE);
                            }
                            playImageView.setImageBitmap(bitmap);
                        }
                        // The player, bar and label all jump to the border that moved, so the user
                        // sees where the clip starts.
                        videoPlayView.seekTo(startTime);
                        playSeekBar.setProgress(startTime);
                        startPlayTimeText.setText(TimeUtil.timeString(startTime));
                    }
                    if (right) {
                        if (!playing && mediaMetadataRetriever != null) {
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(endTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (playImageView.getVisibility() == View.GONE) {
                                playImageView.setVisibility(View.VISIBLE);
                            }
                            playImageView.setImageBitmap(bitmap);
                        }
                        // Same as the left border, but jumping to the clip end.
                        videoPlayView.seekTo(endTime);
                        playSeekBar.setProgress(endTime);
                        startPlayTimeText.setText(TimeUtil.timeString(endTime));
                    }
                }
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update the label here; timer updates pass fromUser false and set
                // the label themselves.
                if (b) {
                    startPlayTimeText.setText(TimeUtil.timeString(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only when the drag ends, not on every progress change, and the
                // overlay frame is shown only when paused.
                isSeek = false;
                if (!playing && mediaMetadataRetriever != null) {
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(seekBar.getProgress() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (playImageView.getVisibility() == View.GONE) {
                        playImageView.setVisibility(View.VISIBLE);
                    }
                    playImageView.setImageBitmap(bitmap);
                }
                videoPlayView.seekTo(seekBar.getProgress());
            }
        });
        findViewById(R.id.preBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview gets the source path and the range in milliseconds under fixed extra
                // keys.
                Intent intent = new Intent(ClipVideoActivity.this, ClipPreViewActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("videoStartTime", startTime);
                intent.putExtra("videoEndTime", endTime);
                startActivity(intent);
            }
        });
        findViewById(R.id.startClipText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClipVideo();
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 开始转码
     */
    private void startClipVideo() {
        // Output name is a fixed prefix plus a second-resolution timestamp, so two clips made in
        // the same second would share a path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String outputName = "剪辑视频" + timeStamp;
        outPath = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + outputName + ".mp4";

        // The builder gets both times and the full duration in milliseconds.
        editVideo = new EditVideo.Builder()
                .inputVideoPath(videoPath)
                .outputVideoPath(outPath)
                .startTime(startTime)
                .endTime(endTime)
                .duration(durationTime)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                // Posts the output path, name and clip length in milliseconds as a string array
                // under the "updateVideo" event, then closes the screen.
                String duration = (endTime - startTime) + "";
                String[] fileStr = {outPath, outputName, duration};
                EventBus.getDefault().post(new MessageEvent("updateVideo", fileStr));
                dissLoadingView();
                finish();
            }

            @Override
            public void onFailure(String message, String outputPath) {
                // Removes any partial output file before hiding the loading popup.
                FileUtils.deleteFile(outputPath);
                dissLoadingView();
            }

            @Override
            public void onFinish() {

            }
        });
        // The loading popup is shown after the trim is started.
        editVideo.startClipVideo(this);
        showLoadingView("剪辑中");
    }

    private void initView() {
        videoPlayView = (PLVideoTextureView) findViewById(R.id.videoPlayView);
        ll_thumbnail = (LinearLayout) findViewById(R.id.ll_thumbnail);
        thumbnailView = (ThumbnailView) findViewById(R.id.thumbnailView);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        clipTimeText = (TextView) findViewById(R.id.clipTimeText);
        playImage = (ImageView) findViewById(R.id.playImage);
        startPlayTimeText = (TextView) findViewById(R.id.startPlayTimeText);
        endPlayTimeText = (TextView) findViewById(R.id.endPlayTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playImageView = (ImageView) findViewById(R.id.playImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer first so no tick reads a player that is being stopped.
        stopTimer();
        playing = false;
        if (mediaMetadataRetriever != null) {
            try {
                // An IOException from release is only logged.
                mediaMetadataRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        if (videoPlayView != null) {
            videoPlayView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback and the timer on every resume, including the first one right after
        // onCreate.
        if (videoPlayView != null) {
            playImageView.setVisibility(View.GONE);
            videoPlayView.start();
            playing = true;
            if (playImageView.getVisibility() == View.VISIBLE) {
                playImageView.setVisibility(View.GONE);
            }
            playImage.setImageResource(R.drawable.icon_stop);
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        // playing goes false so the play button resumes rather than pauses after the user returns.
        playing = false;
        if (videoPlayView != null) {
            videoPlayView.pause();
        }
    }

    /**
     * 加载视频缩略图
     */
    private void initThumbs() {
        // Gap between thumbnails in microseconds; e.g. 30000 ms gives 30000/15 × 1000 = 2000000
        // µs, so frames at 0, 2, … 28 s. The int cast holds only while that product stays below
        // Integer.MAX_VALUE.
        int frameTime = (int) ((durationTime / 15) * 1000);
        // Width × 0.1 / 1.5 equals width / 15, so the 15 cells fill the strip; e.g. 1080 px gives
        // 72 px each.
        int thumbnailViewWidth = (int) Math.ceil((ll_thumbnail.getWidth() * 0.1) / 1.5);
        // Grey placeholders come first so each background frame has a cell waiting at its index.
        for (int i = 0; i < 15; i++) {
            ImageView imageView = new ImageView(ClipVideoActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(thumbnailViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(Color.parseColor("#666666"));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ll_thumbnail.addView(imageView);
        }
        // Frames are pulled off the UI thread with their own retriever and handed back one by one
        // through myHandler.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(DemoApplication.getSharedApplication(), Uri.parse(videoPath));
                for (int i = 0; i < 15; i++) {
                    // Each message carries the frame and its cell index in arg1.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime * (long) i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    Message message = myHandler.obtainMessage();
                    message.obj = bitmap;
                    message.arg1 = i;
                    myHandler.sendMessage(message);
                }
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    /**
     * Runs on the thread that made the activity and puts each arriving frame into the strip cell
     * at msg.arg1; a null frame leaves that cell grey.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) ll_thumbnail.getChildAt(msg.arg1);
            Bitmap bitmap = (Bitmap) msg.obj;
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * 播放时间控制器
     */
    private void startTimer() {
        // Stopping first keeps at most one timer alive however often this is called.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Uses non-short-circuit &, so a tick is skipped only when the user is dragging
                // and playback is paused.
                if (isSeek & !playing) {
                    return;
                }
                // Progress is set from the timer thread; the label text is posted to the UI thread
                // instead.
                playSeekBar.setProgress((int) videoPlayView.getCurrentPosition());
                ClipVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startPlayTimeText != null) {
                            startPlayTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition()));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 播放时间控制器
     */
    private void stopTimer() {
        // Cancels, purges and clears the timer so repeated calls from pause, completion and
        // destroy do nothing extra.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Shows a 100 × 100 dp centred popup that takes no focus and ignores outside touches, so it
     * stays until dissLoadingView.
     */
    void showLoadingView(String msg) {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_cut_loading, null);
        TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        popLoad = new PopupWindow(this);
        popLoad.setContentView(loadingView);
        int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                .getDisplayMetrics());
        int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                .getDisplayMetrics());
        popLoad = new PopupWindow(loadingView, W, H);
        popLoad.setFocusable(false);
        popLoad.setOutsideTouchable(false);
        // Skips showing once the activity is finishing, because there is no live window to attach
        // the popup to.
        if (!ClipVideoActivity.this.isFinishing()) {
            popLoad.showAtLocation(loadingView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Dismisses only a popup that is still showing, so calling it twice or before any show is
     * harmless.
     */
    void dissLoadingView() {
        if (popLoad != null && popLoad.isShowing()) {
            popLoad.dismiss();
        }
    }

    /**
     * Returns null for an empty array; a null array throws NullPointerException on b.length.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }
}
