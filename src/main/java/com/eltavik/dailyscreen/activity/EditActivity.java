/*
 * Lets the user play a local video, choose a start and an end on a range bar laid over a strip of
 * thumbnails, optionally trim that range, and save the result into the app's directory. init reads
 * the intent and initData measures the file and hands it to the player; onPrepared then sizes the
 * range bar and progress bars from the player's duration. Positions are kept in milliseconds and
 * mapped to pixels through pixelRangeMax. A MessageHandler polls the playback position every 10 ms
 * while playing and stops at the range end. A finished trim calls onFinishTrim, which sets
 * tempPath and runs the background save; a successful save posts an EventBus event and closes the
 * activity.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cysano.common.BaseActivity;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.views.caijianview.OnProgressVideoListener;
import com.eltavik.dailyscreen.views.caijianview.OnRangeSeekBarListener;
import com.eltavik.dailyscreen.views.caijianview.OnTrimVideoListener;
import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;
import com.eltavik.dailyscreen.views.caijianview.TrimVideoUtil;

import iknow.android.utils.BaseUtils;
import iknow.android.utils.DateUtil;
import iknow.android.utils.DeviceUtil;
import iknow.android.utils.UnitConverter;
import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;
import iknow.android.utils.thread.UiThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class EditActivity extends BaseActivity implements OnTrimVideoListener, View.OnClickListener, PLOnPreparedListener, PLOnCompletionListener, PLOnErrorListener {

    /**
     * Timeline inset in dp on each side; init converts it to pixels in margin.
     */
    public static final int MARGIN = 6;
    /**
     * Set in init. SCREEN_WIDTH leaves out both margins and is the width the selectable time maps
     * onto; SCREEN_WIDTH_FULL is the raw device width used to work out right-side margins.
     */
    static int SCREEN_WIDTH;
    static int SCREEN_WIDTH_FULL;
    static int margin;
    /**
     * Request code that onActivityResult checks before it accepts a returned video path.
     */
    int rescode = 10;

    static boolean isDebugMode = false;
    /**
     * Video length in whole seconds, never below 1, written by initData: 30500 ms gives 30, and
     * 400 ms gives 1 rather than 0.
     */
    public static long ALLDuration = 0 ;
    String mSrc;
    String mFinalPath;
    /**
     * Path of a processed copy, either the trim output or a path returned from another screen;
     * when set, onSaveClicked copies it instead of filePath.
     */
    String tempPath;
    /**
     * Absolute playback target in ms chosen by dragging yidongseekbar; it is applied only when the
     * drag ends.
     */
    long seekTime = 0;
    /**
     * Player duration in ms, cut to whole seconds by onVideoPrepared; it starts at 1 so the
     * pixel/time helpers have a nonzero value before the player is prepared.
     */
    long mDuration = 1L;
    long mTimeVideo = 1L;
    /**
     * Selected range in ms from the start of the video; both progress bars count from
     * mStartPosition up to mEndPosition.
     */
    long mStartPosition = 1L;
    long mEndPosition = 1L;
    RangeSeekBarView mRangeSeekBarView;

    SeekBar yidongseekbar;
    FrameLayout mLinearVideo;
    OnProgressVideoListener mListeners;
    OnTrimVideoListener mOnTrimVideoListener;
    PLVideoTextureView mVideoView;
    ImageView mPlayView;
    SeekBar mSeekBarView;
    TextView tv_dangqianteme, tv_zongjitime, tv_shipinxuanzhuan;

    Button btn_cut;
    /**
     * Longest selectable range in ms (ALLDuration times 1000), so by default the selection covers
     * the whole video.
     */
    long mMaxDuration;
    /**
     * When true, the next onVideoPrepared rebuilds the bar from the saved thumb pixels instead of
     * resetting the selection; the flag is cleared after one use.
     */
    boolean isFromRestore = false;

    AlertDialog tishidialog;
    LinearLayout banner;

    RecyclerView videoThumbListView;
    VideoThumbAdapter videoThumbAdapter;
    /**
     * The adapter holds this same list, so setVideoPath can refill it in place and only notify the
     * adapter.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    int currentPixMax;
    /**
     * Thumb positions in pixels as last reported by the range bar; they become the left and right
     * edges of the handle bar.
     */
    float leftThumbValue;
    float rightThumbValue;
    /**
     * Pixel width that stands for the full mDuration; PixToTime and TimeToPix scale between ms and
     * pixels with it.
     */
    long pixelRangeMax;
    int mScrolledOffset;
    /**
     * Carries both the SHOW_PROGRESS polling and the delayed auto-play runnables; onDestroy clears
     * it.
     */
    final MessageHandler mMessageHandler = new MessageHandler(this);
    PopupWindow popLoad;
    FFmpeg ffmpeg;

    int videoid = 0;
    ViewAnimator view_animator_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        BaseUtils.init(this);
        setContentView(R.layout.activity_edit);

        // init needs the views from setContentView; showBannerAd then finds its container through
        // getBannerView.
        init();
        //显示广告

        showBannerAd();

    }

    @Override
    public void onStartTrim() {

    }

    /**
     * Records the trimmed clip in the video list, named without the .mp4 suffix. Only when
     * savestate and xuanzhuanstate are both 0 does it close the spinner and save the clip through
     * onSaveClicked, passing the duration string on.
     */
    @Override
    public void onFinishTrim(Uri in, int xuanzhuanstate, int savestate, String yuanshipinpath, String jianjishipinpath, String jianjiname, String duration) {
        VideolistBean jianjibean = new VideolistBean();
        jianjibean.setFilepath(jianjishipinpath);
        jianjibean.setFilename(jianjiname.replace(".mp4", ""));
        // The record is stored even when the save branch below is skipped.
        jianjibean.save();
        if (savestate == 0) {
            if (xuanzhuanstate == 0) {
                dissLoadingView();
                // Pointing tempPath at the trimmed file makes onSaveClicked copy it instead of the
                // original.
                tempPath = jianjishipinpath;
                Log.d("ScreenRecordService", "duration = " + duration);
                onSaveClicked(duration);
            }
        }
    }

    /**
     * Reached from the discard dialog through mOnTrimVideoListener, which initData sets to this
     * activity; it cancels pending executor tasks.
     */
    @Override
    public void onCancel() {
        destroy();
    }

    /**
     * Reads the duration in ms from the file's metadata, derives ALLDuration and mMaxDuration,
     * registers this activity as trim listener, and hands the path to the player and the thumbnail
     * extractor. Any exception, such as a missing duration making Long.valueOf throw, only shows a
     * toast, and the steps after the failing one do not run.
     */
    void initData(String filePath, int videoid) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            // Integer division to seconds with a floor of 1: 30500 ms gives 30, 400 ms gives 1.
            ALLDuration = Long.valueOf(duration) / 1000 == 0 ? 1 : Long.valueOf(duration) / 1000;
            setMaxDuration(ALLDuration);
            setOnTrimVideoListener(EditActivity.this);
            setVideoPath(filePath);
            setVideoid(videoid);
        } catch (Exception e) {
            Toast.makeText(this, "视频文件不完整或损坏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a centered 100 x 100 dp popup with the given message; dissLoadingView hides it again.
     */
    void showLoadingView(String msg) {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_cut_loading, null);
        TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        popLoad = new PopupWindow(this);
        popLoad.setContentView(loadingView);

        int W = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, getResources().getDisplayMetrics());
        int H = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, getResources().getDisplayMetrics());
        popLoad = new PopupWindow(loadingView, W, H);
        popLoad.setFocusable(true);
        popLoad.setOutsideTouchable(true);
        // The popup is not shown on an activity that is already finishing.
        if (!isFinishing()) {
            popLoad.showAtLocation(loadingView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Does nothing when no popup exists or it is already hidden, so every save and trim outcome
     * can call it.
     */
    void dissLoadingView() {
        if (popLoad != null && popLoad.isShowing()) {
            popLoad.dismiss();
        }

    }

    /**
     * Reads the extras fileUrl, videoid and edit, binds the views, computes widths, loads the
     * video and toggles playback 500 ms later. With edit true, the view animator and the cut
     * button are hidden.
     */
    void init() {
        view_animator_layout = (ViewAnimator) findViewById(R.id.view_animator_layout);
        filePath = getIntent().getStringExtra("fileUrl");
        videoid = getIntent().getIntExtra("videoid", 0);
        boolean edited = getIntent().getBooleanExtra("edit", false);
        if (edited) {
            view_animator_layout.setVisibility(View.GONE);
        }
        // With 6 dp at a density of 3, margin is 18 px, so on a 1080 px screen SCREEN_WIDTH is
        // 1044.
        margin = UnitConverter.dpToPx(MARGIN);
        SCREEN_WIDTH = DeviceUtil.getDeviceWidth() - margin * 2;
        SCREEN_WIDTH_FULL = DeviceUtil.getDeviceWidth();
        mSeekBarView = (SeekBar) findViewById(R.id.handlerTop);
        // This handle bar only mirrors playback; it is driven from setProgressBarPosition, not by
        // touch.
        mSeekBarView.setEnabled(false);
        mRangeSeekBarView = (RangeSeekBarView) findViewById(R.id.timeLineBar);
        mLinearVideo = (FrameLayout) findViewById(R.id.layout_surface_view);
        mPlayView = (ImageView) findViewById(R.id.icon_video_play);
        videoThumbListView = (RecyclerView) findViewById(R.id.video_thumb_listview);

        videoThumbListView.setNestedScrollingEnabled(false);
        // Horizontal scrolling is turned off, so the thumbnail strip stays fixed under the range
        // bar.
        LinearLayoutManager lin = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        videoThumbListView.setLayoutManager(lin);
        videoThumbAdapter = new VideoThumbAdapter(bitmaps);
        videoThumbListView.setAdapter(videoThumbAdapter);
        yidongseekbar = (SeekBar) findViewById(R.id.yidongseekbar);
        tv_dangqianteme = (TextView) findViewById(R.id.tv_dangqianteme);
        tv_zongjitime = (TextView) findViewById(R.id.tv_zongjitime);
        tv_shipinxuanzhuan = (TextView) findViewById(R.id.tv_shipinxuanzhuan);
        mVideoView = (PLVideoTextureView) findViewById(R.id.video_loader);
        mVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        // Must follow the findViewById of mVideoView, because setVideoPath passes the path to the
        // player.
        initData(filePath, videoid);
        // Toggles play/pause after 500 ms; since nothing is playing yet, this normally starts
        // playback.
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClickVideoPlayPause();
            }
        }, 500);

        yidongseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgressBarPosition also changes this bar; those calls are not from the user
                // and are ignored here.
                if (fromUser) {
                    String zongjitime = DateUtil.convertSecondsToTime(mEndPosition / 1000 - mStartPosition / 1000);
                    // progress is relative to the start of the selected range
                    String dangqiantime = DateUtil.convertSecondsToTime(progress / 1000);
                    tv_dangqianteme.setText(dangqiantime);
                    tv_zongjitime.setText(zongjitime);
                    // Stops the poller so it cannot move the bar back while the finger is down.
                    mMessageHandler.removeMessages(SHOW_PROGRESS);
                    // Progress is relative to the range start: a start of 5000 and a progress of
                    // 2000 give a seekTime of 7000.
                    seekTime = mStartPosition + progress;
                    Log.d("EditActivity", "onProgressChanged,position=" + progress);
                    setPlayPauseViewIcon(mVideoView.isPlaying());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, on release, not on every progress step.
                seekTo(seekTime);
                mVideoView.start();
            }
        });


        setUpListeners();
        btn_cut = (Button) findViewById(R.id.btn_cut);
        btn_cut.setOnClickListener(this);
        boolean edit = getIntent().getBooleanExtra("edit", false);
        if (edit) {
            btn_cut.setVisibility(View.GONE);
        } else {
            btn_cut.setVisibility(View.VISIBLE);
        }

    }

    /**
     * SHOW_PROGRESS is the only message code sent to mMessageHandler here; the other two fill
     * player options in initvideo.
     */
    static final int MEDIA_CODEC = 1;
    static final int IS_LIVE_STREAMING = 0;
    static final int SHOW_PROGRESS = 2;

    /**
     * Builds player options with a 10 s prepare timeout, non-live mode, codec option 1 and a cache
     * directory under the app's disk cache, then schedules the same 500 ms play toggle as init.
     */
    private void initvideo() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, IS_LIVE_STREAMING);
        options.setInteger(AVOptions.KEY_MEDIACODEC, MEDIA_CODEC);
        options.setString(AVOptions.KEY_CACHE_DIR, FileUtil.getDiskCacheDir(this, "cache"));
        mVideoView.setAVOptions(options);
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClickVideoPlayPause();
            }
        }, 500);
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    /**
     * A null path is ignored. The path goes to the player, and thumbnails are extracted in the
     * background; each callback replaces the whole list with the bitmaps it delivers.
     */
    public void setVideoPath(String videoPath) {
        if (videoPath != null) {
            mSrc = videoPath;
            mVideoView.setVideoPath(mSrc);
            mVideoView.requestFocus();
            Uri uri = Uri.parse(mSrc);
            TrimVideoUtil.backgroundShootVideoThumb(this, uri, new SingleCallback<ArrayList<Bitmap>, Integer>() {
                @Override
                public void onSingleCallback(final ArrayList<Bitmap> thumbs, Integer remaining) {
                    // The list and adapter are touched only on the UI thread, whatever thread
                    // delivered the thumbnails.
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            Log.e("backgroundShoot", "" + thumbs.size());
                            bitmaps.clear();
                            for (int i = 0; i < thumbs.size(); i++) {
                                bitmaps.add(thumbs.get(i));
                            }
                            videoThumbAdapter.notifyDataSetChanged();
                        }
                    }, 0L);
                }
            });
        }
    }

    /**
     * Resets the selection to run from mStartPosition for min(mDuration, mMaxDuration), places
     * both thumbs and sizes the handle bar. Example: on a 1080 px screen with margin 18 and
     * mDuration = mMaxDuration = 30000, pixelRangeMax is 1044, the right thumb sits at 1044 px and
     * the right margin is 1080 - 1044 - 18 = 18.
     */
    private void initSeekBarPosition() {

        seekTo(mStartPosition);
        if (mDuration >= mMaxDuration) {
            mEndPosition = mMaxDuration;
            mTimeVideo = mMaxDuration;
        } else {
            mEndPosition = mDuration;
            mTimeVideo = mDuration;
        }
        // Equals SCREEN_WIDTH when mDuration equals mMaxDuration; a longer mDuration scales it up
        // in proportion.
        pixelRangeMax = mDuration * SCREEN_WIDTH / (mMaxDuration);
        mRangeSeekBarView.initThumbForRangeSeekBar(mDuration, pixelRangeMax);
        setUpProgressBarMarginsAndWidth(margin, SCREEN_WIDTH_FULL - (int) TimeToPix(mEndPosition) - margin);
        mRangeSeekBarView.setThumbValue(0, 0f);
        mRangeSeekBarView.setThumbValue(1, TimeToPix(mEndPosition));
        mVideoView.pause();
        setProgressBarMax();
        setProgressBarPosition(mStartPosition);
        mRangeSeekBarView.initMaxWidth();
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);
        // After the layout, the stored thumbs are reset to the left edge and to the pixel of the
        // capped end.
        leftThumbValue = 0;
        rightThumbValue = mDuration <= mMaxDuration ? TimeToPix(mDuration) : TimeToPix(mMaxDuration);


    }

    /**
     * Rebuilds the handle bar from the saved leftThumbValue and rightThumbValue and keeps
     * mStartPosition and mEndPosition, then resets the stored thumbs the same way the fresh path
     * does.
     */
    private void initSeekBarFromRestore() {
        seekTo(mStartPosition);
        setUpProgressBarMarginsAndWidth((int) leftThumbValue, (int) (SCREEN_WIDTH_FULL - rightThumbValue - margin));
        setProgressBarMax();
        setProgressBarPosition(mStartPosition);
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);
        leftThumbValue = 0;
        rightThumbValue = mDuration <= mMaxDuration ? TimeToPix(mDuration) : TimeToPix(mMaxDuration);

    }

    private void onCancelClicked() {
        if (mOnTrimVideoListener != null) {
            mOnTrimVideoListener.onCancel();
        }
    }


    private void onPlayerIndicatorSeekStop(SeekBar seekBar) {
        mVideoView.pause();
    }


    private void onVideoPrepared() {

        // Cuts the player duration to whole seconds: 30500 becomes 30000.
        mDuration = (int) (mVideoView.getDuration() / 1000 * 1000);
        if (!getRestoreState()) {
            initSeekBarPosition();
        } else {
            setRestoreState(false);
            initSeekBarFromRestore();
        }
        mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
        setPlayPauseViewIcon(mVideoView.isPlaying());
    }


    /**
     * value is a pixel on the timeline. Index 0 moves the start and index 1 moves the end; the bar
     * maximum, labels and geometry are then redone, and the player seeks to the start frame.
     * Example: with pixelRangeMax 1044 and mDuration 30000, a left thumb at 261 px gives a start
     * of 7500 ms.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            case 0: {
                mStartPosition = PixToTime(value);
                setProgressBarPosition(mStartPosition);
                break;
            }
            case 1: {
                mEndPosition = PixToTime(value);
                // The end is capped at the video length.
                if (mEndPosition > mDuration) {
                    mEndPosition = mDuration;
                }
                break;
            }
        }
        setProgressBarMax();
        mRangeSeekBarView.setStartEndTime(mStartPosition, mEndPosition);
        seekTo(mStartPosition);
        mTimeVideo = mEndPosition - mStartPosition;
        setUpProgressBarMarginsAndWidth((int) leftThumbValue, (int) (SCREEN_WIDTH_FULL - rightThumbValue - margin));
    }

    /**
     * Runs when a thumb is released: stops polling, returns the bars to the range start and
     * pauses.
     */
    private void onStopSeekThumbs() {
        mMessageHandler.removeMessages(SHOW_PROGRESS);
        setProgressBarPosition(mStartPosition);
        onVideoReset();
    }


    /**
     * Rewinding to the range start on completion makes the next play begin at the selection.
     */
    private void onVideoCompleted() {
        seekTo(mStartPosition);
        setPlayPauseViewIcon(false);
    }

    private void onVideoReset() {
        mVideoView.pause();
        setPlayPauseViewIcon(false);
    }

    /**
     * Acts only while playing, and rewinds to the range start; onPause calls it when the activity
     * leaves the foreground.
     */
    public void pause() {
        if (mVideoView.isPlaying()) {
            mMessageHandler.removeMessages(SHOW_PROGRESS);
            mVideoView.pause();
            seekTo(mStartPosition);
            setPlayPauseViewIcon(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * time is absolute ms. Both bars get its offset from the start, and the labels show elapsed
     * and range seconds, each end cut to whole seconds separately. Example: start 1500, end 10900
     * and time 4000 give progress 2500, elapsed 2 s and a total of 10 - 1 = 9 s.
     */
    private void setProgressBarPosition(long time) {
        mSeekBarView.setProgress((int) (time - mStartPosition));
        yidongseekbar.setProgress((int) (time - mStartPosition));
        String zongjitime = DateUtil.convertSecondsToTime(mEndPosition / 1000 - mStartPosition / 1000);
        String dangqiantime = DateUtil.convertSecondsToTime((time - mStartPosition) / 1000);
        tv_dangqianteme.setText(dangqiantime);
        tv_zongjitime.setText(zongjitime);
    }


    /**
     * Both bars span end minus start, so one progress step is 1 ms.
     */
    private void setProgressBarMax() {
        mSeekBarView.setMax((int) (mEndPosition - mStartPosition));
        yidongseekbar.setMax((int) (mEndPosition - mStartPosition));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    /**
     * Cancels pending tasks in both the background and the UI-thread executors, which include
     * queued thumbnail list updates.
     */
    @Override
    public void destroy() {

        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }


    /**
     * Takes seconds and stores ms: 30 becomes 30000.
     */
    public void setMaxDuration(long maxDuration) {


        mMaxDuration = maxDuration * 1000;
    }

    /**
     * Sends each poll to updateVideoProgress and wires the buttons, the range bar, the player
     * callbacks and the play icon.
     */
    private void setUpListeners() {
        mListeners = new OnProgressVideoListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                updateVideoProgress(time);
                setPlayPauseViewIcon(mVideoView.isPlaying());
            }
        };
        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.finishBtn).setOnClickListener(this);


        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onPlayerIndicatorSeekStop(seekBar);
            }
        });

        mRangeSeekBarView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {

            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            // The raw pixel is stored for the bar geometry; the time mapping adds the absolute
            // scroll offset.
            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                if (index == 0) {
                    leftThumbValue = value;
                } else {
                    rightThumbValue = value;
                }
                onSeekThumbs(index, value + Math.abs(mScrolledOffset));
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // The handle bar is hidden while a thumb is dragged; onClickVideoPlayPause shows
                // it again.
                if (mSeekBarView.getVisibility() == View.VISIBLE) {
                    mSeekBarView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onStopSeekThumbs();
            }
        });


        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoPlayPause();
            }
        });
    }

    /**
     * Confirm discards: it runs onCancelClicked, which reaches onCancel and cancels executor
     * tasks, then finishes. The other button only closes the dialog.
     */
    private void showtishibaocundialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.tishibaocundialog, null);
        builder.setView(view);
        RelativeLayout tv_queding = (RelativeLayout) view.findViewById(R.id.tv_queding);
        RelativeLayout tv_quxiao = (RelativeLayout) view.findViewById(R.id.tv_quxiao);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tishidialog.dismiss();
                onCancelClicked();
                finish();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tishidialog.dismiss();
            }
        });
        tishidialog = builder.create();
        tishidialog.show();
    }

    /**
     * A start of 0 is replaced by margin so the bar lines up with the timeline inset. The width is
     * the full screen minus both margins: start 0 with end 18 gives 1080 - 18 - 18 = 1044.
     */
    private void setUpProgressBarMarginsAndWidth(int start, int end) {
        if (start == 0)
            start = margin;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeekBarView.getLayoutParams();
        lp.setMargins(start, 0, end, 0);
        mSeekBarView.setLayoutParams(lp);
        currentPixMax = SCREEN_WIDTH_FULL - start - end;
        mSeekBarView.getLayoutParams().width = currentPixMax;


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancelBtn://取消
                showtishibaocundialog();
                break;
            case R.id.finishBtn://完成
                // No trim measured a duration here, so an empty one is passed; the saved file is
                // tempPath if a trim or a returned result set it, else the original.
                onSaveClicked("");
                ZhugeIoEvent.getInstance().startEvent("21");
                break;
            case R.id.btn_cut:
                // Integer seconds must exceed 8: a range of 9000 ms passes, 8999 ms gives 8 and is
                // refused.
                if ((mEndPosition - mStartPosition) / 1000 > 8) {

                    tempPath = FileUtil.getDiskCacheDir(this, "temp");
                    showLoadingView("剪辑中...");
                    // The trim writes into the temp cache directory and reports to
                    // mOnTrimVideoListener, which initData set to this activity.
                    TrimVideoUtil.trimVideo(this, mSrc, tempPath, mStartPosition, mEndPosition, mOnTrimVideoListener, xuanzhuanstate, 0);
                    ZhugeIoEvent.getInstance().startEvent("17");
                } else {
                    Toast.makeText(this, "剪辑时长不少于10秒", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    int xuanzhuanstate;

    /**
     * For request 10 with RESULT_OK, a non-null result_path becomes tempPath, is loaded into the
     * player and sets videoid to 1, so a later save copies that file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == rescode && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result_path");
            if (result != null) {
                tempPath = result;
                mVideoView.setVideoURI(Uri.parse(tempPath));
                setVideoid(1);
                mVideoView.requestFocus();
            }
        }
    }


    /**
     * Returns 0 until pixelRangeMax is set. With mDuration 30000 and pixelRangeMax 1044, 522 px
     * maps to 15000 ms.
     */
    private long PixToTime(float pix) {
        return pixelRangeMax != 0 ? (long) ((mDuration * pix) / pixelRangeMax) : 0;
    }

    /**
     * A zero mDuration is divided as 1. With 1044 px over 30000 ms, 7500 ms maps to 261 px.
     */
    private long TimeToPix(long time) {
        return (pixelRangeMax * time) / (mDuration == 0 ? 1 : mDuration);
    }


    private void seekTo(long msec) {
        Log.d("EditActivity", "seekTo,msec=" + msec);
        mVideoView.seekTo((int) msec);

    }

    private boolean getRestoreState() {
        return isFromRestore;
    }

    public void setRestoreState(boolean isFromRestore) {
        this.isFromRestore = isFromRestore;
    }

    // -------------------------
    // THREAD
    // -------------------------

    /**
     * Notifies time position of video
     */
    private void notifyProgressUpdate() {
        // Skipped while mDuration is 0; the position reaches updateVideoProgress through
        // mListeners.
        if (mDuration != 0) {
            int position = (int) mVideoView.getCurrentPosition();
            if (isDebugMode)
                Log.i("Jason", "updateVideoProgress position = " + position);

            mListeners.updateProgress(position, 0, 0);
        }

    }

    /**
     * Update Progress
     *
     * @param time
     */

    private void updateVideoProgress(int time) {

        if (mVideoView == null) {
            return;
        }

        if (isDebugMode)
            Log.i("Jason", "updateVideoProgress time = " + time);

        // Once the position reaches the range end, polling stops, the player pauses and rewinds,
        // so playback never runs past the selection.
        if (time >= mEndPosition) {
            mMessageHandler.removeMessages(SHOW_PROGRESS);
            mVideoView.pause();
            seekTo(mStartPosition);
            setPlayPauseViewIcon(false);
            return;
        }

        if (mSeekBarView != null) {
            setProgressBarPosition(time);
        }
    }

    private void setPlayPauseViewIcon(boolean isPlaying) {
        mPlayView.setImageResource(isPlaying ? R.drawable.zt : R.drawable.bf);
    }

    // Handle message
    private static class MessageHandler extends Handler {

        /**
         * Held weakly, so queued messages do not keep a closed activity reachable.
         */
        private final WeakReference<EditActivity> mWeakAc;

        MessageHandler(EditActivity activity) {
            mWeakAc = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakAc.get().mVideoView == null) {
                return;
            }

            mWeakAc.get().notifyProgressUpdate();
            // Each message updates once and posts the next only while playing, so a pause ends the
            // loop, and a new sendEmptyMessage is needed to restart it.
            if (mWeakAc.get().mVideoView.isPlaying()) {
                sendEmptyMessageDelayed(SHOW_PROGRESS, 10);
            }

        }
    }

    /**
     * Works on the activity's own bitmap list, not a copy, and inflates rows with the application
     * context.
     */
    private static class VideoThumbAdapter extends RecyclerView.Adapter<VideoThumbHolder> {
        private List<Bitmap> bitmaps = new ArrayList<>();

        VideoThumbAdapter(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public VideoThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DemoApplication.getContext())
                    .inflate(R.layout.video_thumb_itme_layout, parent, false);
            VideoThumbHolder videoThumbHolder = new VideoThumbHolder(view);

            return videoThumbHolder;
        }

        @Override
        public void onBindViewHolder(VideoThumbHolder holder, int position) {

            holder.thumb.setImageBitmap(bitmaps.get(position));
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }
    }

    private static class VideoThumbHolder extends RecyclerView.ViewHolder {


        public ImageView thumb;

        public VideoThumbHolder(View view) {
            super(view);

            thumb = (ImageView) view.findViewById(R.id.thumb);

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pausing stops the poller; starting shows the handle bar again and restarts polling.
     */
    private void onClickVideoPlayPause() {
        if (mVideoView == null) {
            return;
        }

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mMessageHandler.removeMessages(SHOW_PROGRESS);
        } else {
            mVideoView.start();
            mSeekBarView.setVisibility(View.VISIBLE);
            mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        setPlayPauseViewIcon(mVideoView.isPlaying());

    }

    /**
     * Posts an updateVideo event carrying path, file name and duration from the calling thread,
     * then dismisses the spinner, shows a toast and finishes on the UI thread.
     */
    void sendSaveSucceedMsg(String path, String fileName, String duration) {
        String[] fileStr = {path, fileName, duration};
        EventBus.getDefault().post(new MessageEvent("updateVideo", fileStr));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissLoadingView();
                Toast.makeText(EditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    String filePath;

    /**
     * Runs ffmpeg with only -i. ffmpeg prints the stream info and exits with an error when no
     * output is given, so both handlers parse the Duration text and store whole seconds. The
     * method returns whatever duration[0] holds when execute returns, and keeps its initial value
     * if a command is already running.
     */
    public String getRingDuring(String mUri) {
        final String[] duration = {""};
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-i");
        commands.add(mUri);
        try {
            FFmpeg.getInstance(this).execute(commands.toArray(new String[commands.size()]), new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", s);
                    String regexDuration = "Duration: (.*?), start: (.*?), bitrate: (\\d*) kb\\/s";
                    Pattern pattern = Pattern.compile(regexDuration);
                    Matcher m = pattern.matcher(s);
                    if (m.find()) {
                        duration[0] = getTimelen(m.group(1)) + "";
                        Log.d("ScreenRecordService", "视频时长s：" + m.group(1) + "s , 开始时间：" + m.group(2) + ", 比特率：" + m.group(3) + "kb/s");
                    }

                }

                @Override
                public void onSuccess(String s) {

                    String regexDuration = "Duration: (.*?), start: (.*?), bitrate: (\\d*) kb\\/s";
                    Pattern pattern = Pattern.compile(regexDuration);
                    Matcher m = pattern.matcher(s);
                    if (m.find()) {
                        duration[0] = getTimelen(m.group(1)) + "";
                        Log.d("ScreenRecordService", "视频时长s：" + m.group(1) + "s , 开始时间：" + m.group(2) + ", 比特率：" + m.group(3) + "kb/s");

                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    Log.i("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Log.d("ScreenRecordService", "===" + e.toString());
        }
        Log.e("ScreenRecordService", "duration=ss==" + duration[0]);
        return duration[0];
    }

    /**
     * Expects at least three colon-separated parts; "00:01:05.50" gives 0 + 60 + round(5.5) = 66.
     * Each part is added only when it compares as a string greater than "0".
     */
    private int getTimelen(String timelen) {
        int seconds = 0;
        String[] parts = timelen.split(":");
        if (parts[0].compareTo("0") > 0) {
            seconds += Integer.valueOf(parts[0]) * 60 * 60;
        }
        if (parts[1].compareTo("0") > 0) {
            seconds += Integer.valueOf(parts[1]) * 60;
        }
        if (parts[2].compareTo("0") > 0) {
            seconds += Math.round(Float.valueOf(parts[2]));
        }
        return seconds;
    }

    /**
     * Shows the spinner, then copies on a new thread. tempPath is used first, then filePath; with
     * neither, a failure toast is shown. Success goes through sendSaveSucceedMsg; a failure
     * dismisses the spinner and shows the error on the UI thread.
     */
    private void onSaveClicked(final String duration) {

        showLoadingView("保存中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp gives each save its own file name.
                final String fileName = "编辑完成" + System.currentTimeMillis();
                if (tempPath == null) {
                    if (filePath != null) {
                        FileUtil.copyFileToAppDir(EditActivity.this, filePath, fileName, new FileUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(String savedFilePath) {

                                mFinalPath = savedFilePath;
                                sendSaveSucceedMsg(savedFilePath, fileName, duration);
                            }

                            @Override
                            public void onFailure(final String errorMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissLoadingView();
                                        Toast.makeText(EditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissLoadingView();
                                Toast.makeText(EditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    FileUtil.copyFileToAppDir(EditActivity.this, tempPath, fileName, new FileUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(String savedFilePath) {
                            mFinalPath = savedFilePath;
                            sendSaveSucceedMsg(savedFilePath, fileName, duration);
                        }

                        @Override
                        public void onFailure(final String errorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dissLoadingView();
                                    Toast.makeText(EditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Back does not close the screen directly; it always opens the discard dialog.
     */
    @Override
    public void onBackPressed() {

        showtishibaocundialog();

    }

    /**
     * Of the ad hooks, only the banner container is supplied; it is looked up once and cached, and
     * the others return null or no ad types.
     */
    @Override
    public ViewGroup getBannerView() {
        if (banner == null) banner = (LinearLayout) findViewById(R.id.banner);
        return banner;
    }

    @Override
    public ViewGroup getFloatView() {
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        return null;
    }

    @Override
    public ViewGroup getNativeMView() {
        return null;
    }

    @Override
    public ViewGroup getNativeSView() {
        return null;
    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public ViewGroup getInterstitalView() {
        return null;
    }

    @Override
    public ViewGroup getVedioView() {
        return null;
    }

    /**
     * Stops playback, kills any running ffmpeg process and cancels tasks before the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        if (ffmpeg != null) {
            ffmpeg.killRunningProcesses();
            ffmpeg = null;
        }
        BackgroundExecutor.cancelAll("", true);
        // A null token removes every pending callback and message, so no delayed toggle or poll
        // touches the stopped player.
        mMessageHandler.removeCallbacksAndMessages(null);
        destroy();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onCompletion() {
        onVideoCompleted();
    }

    @Override
    public boolean onError(int errorCode) {
        return false;
    }

    @Override
    public void onPrepared(int preparedTime) {
        onVideoPrepared();
    }
}
