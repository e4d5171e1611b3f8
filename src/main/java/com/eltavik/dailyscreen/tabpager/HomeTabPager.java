/*
 * Drives the home tab of a screen recorder: it shows start and stop buttons, an elapsed-time
 * readout, audio, orientation, quality and floating-window controls, and then starts or stops
 * ScreenRecordService. A start runs through chained runtime-permission prompts, then
 * check()/start() and initPermissions(), then startScreenRecording(), which asks the system for
 * screen-capture consent. onActivityResult() stores the consent, shows an optional countdown
 * popup, and calls record(), which sends size, density, orientation and audio extras to the
 * service. State shared with other classes lives in statics (isStartRecord, isVerticalRecord,
 * ScreenRecordService.startTime, ScreenSizeUtils, VideoSizeUtils, WindowUtils.isShow), and
 * EventBus messages let the floating window start, stop or pause a recording. While recording, a
 * Runnable on a static Handler reposts itself every 100 ms to refresh the elapsed time.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jpeng.jptabbar.JPTabBar;
import com.cysano.common.interfaces.PermissonCheckResultListener;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.EventAdAvtivity;
import com.eltavik.dailyscreen.activity.HelpActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.service.CamerViewService;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ToastUtils;
import com.eltavik.dailyscreen.utils.VideoSizeUtils;
import com.eltavik.dailyscreen.utils.WindowUtils;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.views.guideview.Component;
import com.eltavik.dailyscreen.views.guideview.Guide;
import com.eltavik.dailyscreen.views.guideview.GuideBuilder;
import com.eltavik.dailyscreen.views.guideview.SimpleType1Component;
import com.eltavik.dailyscreen.xuanfuchuang.FloatWindowService;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeTabPager extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeTabPager";
    /**
     * 录制屏幕是否开始
     */
    public static boolean isStartRecord = false;
    /**
     * Request code for the screen-capture consent activity; onActivityResult only acts on a result
     * carrying this code.
     */
    private static final int RECORD_REQUEST_CODE = 1;
    public static boolean isbtn;
    /**
     * Written by start() from the radio buttons, or by limitDurationForFloatingWindow() from an
     * event, and passed to the service as the "isVerticalRecord" extra when a recording begins.
     */
    public static boolean isVerticalRecord = true;
    public static String Xuanfuluzhi = "XUANFULUZHI";
    private static final int TWO_REQUEST_CODE = 4;
    private static final int SYSTEM_ALERT_WINDOW = 5;

    private JPTabBar mTabBar;
    /**
     * Static, so every instance of this fragment shares one queue for the refresh loop; any stop,
     * pause or teardown must remove mUpdateMicStatusTimer from it, or the loop keeps posting.
     */
    private static Handler sHandler = new Handler();
    TextView tv_duration;
    private TextView tv_tip;
    private SwitchCompat tv_xuanfuchuang;
    CheckBox cb_audio_switcher;
    TextView tv_audio_tips;
    private Button startBtn, stopBtn;
    RadioButton rb_v, rb_h;
    private SharedPreferences sharedPreferences;
    private int mScreenDensity;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Delay in milliseconds between two refreshes of the elapsed-time readout.
     */
    private int interval = 100;
    private boolean mediaPath = true;
    private TextView xuanfuchuangText;
    /**
     * Each permission prompt below has its own request code, and every result callback checks that
     * the code matches before it goes on to the next prompt.
     */
    private int CAMERA_CODE = 1000;
    private int WRITE_EXTERNAL_STORAGE_CODE = 1001;
    private int READ_EXTERNAL_STORAGE_CODE = 1002;
    private int RECORD_AUDIO_CODE = 1003;
    /**
     * Wall-clock milliseconds at the moment a pause event arrives; on resume the paused span is
     * added to ScreenRecordService.startTime.
     */
    public long pauseTime = 0;
    private RelativeLayout helpLayout;
    AnimationSet animationSet;
    /**
     * Replaced in init() by 150 dp converted to pixels.
     */
    private int length = 100;
    private ImageView imageView_smy;
    private RelativeLayout floatLayout;
    private ImageView ivFloatAd;
    /**
     * True when the current start came from this screen and false when it came from the floating
     * window; record() reads it only to choose which analytics label to send.
     */
    private boolean homeStart = true;
    private RelativeLayout floatAdLayout;
    private String cameraPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so this fragment's container doesn't size the
        // root's layout attributes; init() then binds every view and listener before anything else
        // touches them.
        View layout = inflater.inflate(R.layout.fragment_home, null);
        // The "help" preferences file holds the first-run guide flag and the "ishelp" flag written
        // by the help button.
        sharedPreferences = getActivity().getSharedPreferences("help", Context.MODE_PRIVATE);
        init(layout);
        // The guide shows only on first run. The flag is committed right away rather than after
        // the guide appears, so a guide that never appears is not retried. The 400 ms delay gives
        // helpLayout time to be attached and measured before the guide highlights it.
        if (!sharedPreferences.getBoolean("firstguide_type1", false)) {
            helpLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showZY();
                }
            }, 400);
            sharedPreferences.edit().putBoolean("firstguide_type1", true).commit();
        }
        // The view is made again when the pager drops and restores it, while the fragment, still
        // registered, lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If a finished recording left a file list in ServiceUtils, the pager switches straight to
        // tab 1 instead of staying on this tab.
        if (ServiceUtils.isFinish && ServiceUtils.fileStrs != null) {
            if (activity == null)
                activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.mPager.setCurrentItem(1);
                activity.mTabbar.setSelectTab(1);
            }

        }
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init(View layout) {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        mTabBar = ((MainActivity) getActivity()).getTabbar();
        imageView_smy = (ImageView) layout.findViewById(R.id.imageView_smy);
        floatAdLayout = (RelativeLayout) layout.findViewById(R.id.floatAdLayout);
        floatAdLayout.setVisibility(View.GONE);

        cb_audio_switcher = layout.findViewById(R.id.cb_audio_switcher);
        tv_audio_tips = layout.findViewById(R.id.tv_audio_tips);
        // The box shows and stores the "luyin" choice that the recording reads, as the Settings
        // switch does. The layout starts it checked, with the matching label.
        if (!Preferences.getSharedPreference().getValue("luyin", true)) {
            cb_audio_switcher.setChecked(false);
            tv_audio_tips.setText("声音录制已关闭,点击开启");
        }
        cb_audio_switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is saved at once but only read in record() when the service intent is
                // built, so a change made during a recording affects the next recording, not the
                // current one.
                Preferences.getSharedPreference().putValue("luyin", b);
                if (b) {
                    tv_audio_tips.setText("声音录制已开启,点击关闭");
                    ZhugeIoEvent.getInstance().startEvent("7");
                } else {
                    tv_audio_tips.setText("声音录制已关闭,点击开启");
                    ZhugeIoEvent.getInstance().startEvent("8");
                }
            }
        });

        tv_xuanfuchuang = (SwitchCompat) layout.findViewById(R.id.tv_xuanfuchuang);
        xuanfuchuangText = (TextView) layout.findViewById(R.id.xuanfuchuangText);
        tv_tip = (TextView) layout.findViewById(R.id.tv_tip);
        // The switch starts from the static WindowUtils.isShow, so it matches a floating window
        // that outlived an earlier copy of this view.
        tv_xuanfuchuang.setChecked(WindowUtils.isShow);
        tv_xuanfuchuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // From Android M on, drawing over other apps needs the overlay grant. Without it,
                // the switch is turned back off and the system overlay settings screen opens, and
                // the user must switch it on again after granting.
                if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isShow = Settings.canDrawOverlays(getActivity());
                        if (!isShow) {
                            try {
                                // Unchecking here calls this same listener again with false, so
                                // the off branch below also runs before the settings screen opens.
                                tv_xuanfuchuang.setChecked(false);
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The application context has no activity task, so
                                // FLAG_ACTIVITY_NEW_TASK is needed for this start to succeed.
                                getActivity().getApplicationContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.getMessage();
                            }
                        } else {
                            // The switch is already checked, so this call changes nothing and does
                            // not re-enter the listener.
                            tv_xuanfuchuang.setChecked(true);
                            Intent intent1 = new Intent(getActivity(), FloatWindowService.class);
                            getActivity().startService(intent1);
                            // The small window is attached through the application object rather
                            // than the activity, so it stays on screen after this activity goes to
                            // the background.
                            MyWindowManager.createSmallWindow(DemoApplication.getSharedApplication());
                            WindowUtils.isShow = true;
                            xuanfuchuangText.setText(getContext().getResources().getString(R.string.guanbixuanfu));
                            ZhugeIoEvent.getInstance().startEvent("3");
                        }
                    } else {
                        tv_xuanfuchuang.setChecked(true);
                        Intent intent = new Intent(getActivity(), FloatWindowService.class);
                        getActivity().startService(intent);
                        MyWindowManager.createSmallWindow(DemoApplication.getSharedApplication());
                        xuanfuchuangText.setText(getContext().getResources().getString(R.string.guanbixuanfu));
                        WindowUtils.isShow = true;
                        ZhugeIoEvent.getInstance().startEvent("3");
                    }
                } else {
                    ZhugeIoEvent.getInstance().startEvent("4");
                    // Both window kinds are removed before the service stops, so no overlay is
                    // left attached without its service.
                    MyWindowManager.removeBigWindow(getContext());
                    MyWindowManager.removeSmallWindow(DemoApplication.getSharedApplication());
                    Intent intent = new Intent(getContext(), FloatWindowService.class);
                    getContext().stopService(intent);
                    tv_xuanfuchuang.setChecked(false);
                    WindowUtils.isShow = false;
                    xuanfuchuangText.setText(getContext().getResources().getString(R.string.kaiqixuanfu));
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.guanbixuanfu), Toast.LENGTH_SHORT).show();
                }
            }
        });


        helpLayout = layout.findViewById(R.id.helpLayout);

        tv_duration = (TextView) layout.findViewById(R.id.tv_duration);

        // For example, at a display density of 3.0 this gives 450 px.
        length = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        startBtn = (Button) layout.findViewById(R.id.home_start);
        stopBtn = (Button) layout.findViewById(R.id.home_stop);

        // When the view is rebuilt while a recording is still running, the refresh loop restarts
        // from the service's startTime and the stop button is shown in place of start.
        if (ServiceUtils.isServiceRunning(getContext(), ScreenRecordService.class.getName())) {
            updateRecordStatus();
            stopBtn.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.GONE);
        } else {
            // A stored recording path while the service is not running is treated as a video to
            // repair: a toast is shown, an event is logged, and the pager moves to tab 1.
            String screenRecordPath = Preferences.getSharedPreference().getValue("screenRecordPath", "");
            if (!screenRecordPath.equals("")){
                Toast.makeText(getContext(), "修复视频", Toast.LENGTH_SHORT).show();
                TCAgent.onEvent(getContext(), "修复视频");
                if (activity == null)
                    activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.mPager.setCurrentItem(1);
                    activity.mTabbar.setSelectTab(1);
                }
            }

            stopBtn.setVisibility(View.GONE);
            startBtn.setVisibility(View.VISIBLE);
        }
        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);

        rb_v = layout.findViewById(R.id.rb_v);
        rb_h = layout.findViewById(R.id.rb_h);

        //设置画质
        RadioGroup rg_qxd = layout.findViewById(R.id.rg_qxd);
        // The saved choice is applied before the listener below is attached, so restoring it does
        // not write the preference again.
        initDefinition(rg_qxd);
        rg_qxd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Quality codes 1, 3 and 5 map to the three buttons. initDefinition() maps them
                // back the same way, so the two switches must change together.
                SharedPreferences sp = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                switch (i) {
                    case R.id.rb_q1:
                        sp.edit().putInt("definition", 1).commit();
                        break;
                    case R.id.rb_q2:
                        sp.edit().putInt("definition", 3).commit();
                        break;
                    case R.id.rb_q3:
                        sp.edit().putInt("definition", 5).commit();
                        break;
                }
            }
        });
        helpLayout.setOnClickListener(this);
        // This runs after the views are bound, because it can show a toast and it fills the
        // encoding size that record() later sends.
        getScreenBaseInfo();
        floatLayout = layout.findViewById(R.id.fl_float_ad);
        ivFloatAd = layout.findViewById(R.id.iv_float_ad);
        initFloatAd();
        ivFloatAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EventAdAvtivity.class);
                // The event screen is opened with type 2 for this banner.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        layout.findViewById(R.id.closeFloatImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatLayout.setVisibility(View.GONE);
            }
        });

        //新手引导
        boolean guideClick = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("guideClick", false);
        if (guideClick) {
            tv_tip.setVisibility(View.GONE);
        } else {
            Animation(tv_tip);
            tv_tip.setOnClickListener(this);
        }
        imageView_smy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can handle the store link, startActivity throws; the exception is
                    // caught here so the tap only logs.
                    downloadSaomiao();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatService.onEvent(getContext(), "1002", "推广悬浮点击");
                ZhugeIoEvent.getInstance().startEvent("30");
            }
        });
        layout.findViewById(R.id.closeFloatAdView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatAdLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Gets a media file's length in milliseconds by synchronously preparing a throwaway
     * MediaPlayer on the path, reading its duration and releasing it.
     */
    public long getRingDuring(String mUri) {
        long duration = 0;
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mUri);
            // prepare() returns once the file is read, so its duration is known below.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        duration = mMediaPlayer.getDuration();
        mMediaPlayer.release();
        return duration;
    }

    /**
     * Each run calls updateRecordStatus(), which posts this Runnable again after interval, so the
     * loop ends only when removeCallbacks clears it from sHandler.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateRecordStatus();
        }
    };
    /**
     * True when a recording was started by a floating-window event and false on the countdown or
     * direct path; record() sends the user to the home screen only when it is false.
     */
    Boolean isWindow;

    /**
     * Replaced by a new timer in showCountDown() before any start, but it must exist so that
     * onDestroyView() always has a timer to cancel.
     */
    private CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_count_down.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            isWindow = false;
            record(resultCode, data);
            countDownView.dismiss();
        }
    };

    /**
     * Delivered on the main thread, so the views can be updated directly. The message string
     * chooses the action: pause or resume the clock, start or stop from the floating window,
     * refresh the time, or reset the UI after the service has ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("pauseScreen")) {
            // Pausing is handled only from Android N on; on older versions the clock keeps
            // running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boolean pause = messageEvent.getPauseScreen();
                if (pause) {
                    pauseTime = System.currentTimeMillis();
                    sHandler.removeCallbacks(mUpdateMicStatusTimer);
                } else {
                    // Resuming shifts startTime by the paused span. For example, a recording 30 s
                    // in that is paused for 20 s gets startTime moved 20 s later, so the readout
                    // continues from 30 s rather than jumping to 50 s.
                    long time = System.currentTimeMillis() - pauseTime;
                    ScreenRecordService.startTime = ScreenRecordService.startTime + time;
                    updateRecordStatus();
                }
            }
        } else if (messageEvent.getMessage().equals("startScreen")) {
            // Set before either branch, so a start from the floating window does not send the user
            // home in record().
            isWindow = true;
            boolean start = messageEvent.getStartScreen();
            // Both branches stop a running recording. Otherwise the event's flag picks the
            // orientation: true starts a vertical recording and false a horizontal one.
            if (start) {
                if (ServiceUtils.isServiceRunning(getContext(), ScreenRecordService.class.getName())) {
                    stopScreenRecording();
                } else {
                    limitDurationForFloatingWindow(true);
                }
            } else {
                if (ServiceUtils.isServiceRunning(getContext(), ScreenRecordService.class.getName())) {
                    stopScreenRecording();
                } else {
                    limitDurationForFloatingWindow(false);
                }
            }
        } else if (messageEvent.getMessage().equals("videoTime")) {
            updateRecordStatus();
        } else if (messageEvent.getMessage().equals("stopServiceReceiver")) {
            notifiStopScreen();
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes, and returns
     * an empty string when no entry matches.
     */
    public static synchronized String getAppName(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return processName;
    }

    /**
     * Opens an app-store details page through ACTION_VIEW, for a fixed package id, with this
     * process's name appended as a query parameter.
     */
    private void downloadSaomiao() {
        String downloadName = "com.example.videocutter";
        String url = "market://details?id=" + downloadName
                + "&th_name=" + getAppName(getContext());
        Log.d(TAG, "url=" + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if ("vivo".equals("huawei")) {
            intent.setPackage("com.bbk.appstore");
        }
        if ("huawei".equals("huawei")) {
            intent.setPackage("com.huawei.appmarket");
        }
        startActivity(intent);
    }

    /**
     * Minimum free external storage, in megabytes, that record() needs before it starts the
     * service.
     */
    private final static long SpaceSize = 300;

    /**
     * Real metrics include the system bars, so the capture covers the whole physical display. The
     * raw size goes into ScreenSizeUtils.width and height. screenWidth and screenHeight get the
     * same values, and setScreen() then replaces them with the size chosen for encoding.
     */
    private void getScreenBaseInfo() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        ScreenSizeUtils.width = mScreenWidth;
        ScreenSizeUtils.height = mScreenHeight;
        ScreenSizeUtils.screenWidth = mScreenWidth;
        ScreenSizeUtils.screenHeight = mScreenHeight;
        // Video encoders commonly need even dimensions; an odd height such as 2339 becomes 2338.
        // The width is not adjusted.
        if (mScreenHeight % 2 != 0) {
            mScreenHeight--;
        }
        mScreenDensity = metrics.densityDpi;
        // The encoding size is worked out only when both storage permissions are already held;
        // otherwise screenWidth and screenHeight keep the raw display size.
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera";
            if (!FileUtils.fileIsExists(cameraPath)) {
                FileUtils.createFileCatalogue(cameraPath);
            }
            setScreen();
        } else {
            Toast.makeText(getContext(), "为了您的正常使用，请给应用授予存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    private List<Camera.Size> previewSizeList;
    private List<Camera.Size> videoSizeList;

    /**
     * Chooses the encoding size. If any encoder supports the display size, it is kept. If none
     * does, the size is first taken from the camera's video sizes and checked again. If that size
     * also fails, the code falls back to the largest tier that isVideoSize() marked as supported,
     * and at last to 720x1080.
     */
    private void setScreen() {
        boolean isSize = false;
        // 得到系统支持的编码器
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            // 视频得到编码器列表
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                // 每种编码器支持的类型
                String[] types = codecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(types[j]);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    // Once any video-capable type accepts the size, later types are no longer
                    // asked, so isSize can only go from false to true.
                    if (videoCapabilities != null && !isSize) {
                        isSize = videoCapabilities.isSizeSupported(mScreenWidth, mScreenHeight);
                    }
                }
            }
        }
        if (!isSize) {
            Camera camera = null;
            // Without camera permission, or with the camera in use, open throws: the encoders
            // below are then asked about the display size. The camera is released either way.
            try {
                camera = Camera.open(0);
                Camera.Parameters parameter = camera.getParameters();
                previewSizeList = parameter.getSupportedPreviewSizes();
                videoSizeList = parameter.getSupportedVideoSizes();
                // An empty preview list makes get(0) throw IndexOutOfBoundsException, a
                // RuntimeException caught below, so the display size is kept for the next check.
                parameter.setPreviewSize(previewSizeList.get(0).width, previewSizeList.get(0).height);
                if (videoSizeList != null && videoSizeList.size() > 0 && previewSizeList != null && previewSizeList.size() > 0) {
                    // Width and height are swapped, so a 1920x1080 camera size becomes a frame
                    // 1080 wide and 1920 high.
                    int index = bestVideoSize(previewSizeList.get(0).width);
                    mScreenWidth = videoSizeList.get(index).height;
                    mScreenHeight = videoSizeList.get(index).width;
                }
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
            // This asks the encoders again, now possibly with the camera-derived size, and also
            // refreshes the VideoSizeUtils tier flags used just below.
            boolean videoSize = isVideoSize();
            if (!videoSize) {
                // Tiers are tried from largest to smallest. The 480 flag set by isVideoSize() is
                // not one of the choices here.
                if (VideoSizeUtils.size_1080) {
                    mScreenWidth = VideoSizeUtils.size_1080_width;
                    mScreenHeight = VideoSizeUtils.size_1080_height;
                } else if (VideoSizeUtils.size_720) {
                    mScreenWidth = VideoSizeUtils.size_720_width;
                    mScreenHeight = VideoSizeUtils.size_720_height;
                } else if (VideoSizeUtils.size_540) {
                    mScreenWidth = VideoSizeUtils.size_540_width;
                    mScreenHeight = VideoSizeUtils.size_540_height;
                } else {
                    mScreenWidth = 720;
                    mScreenHeight = 1080;
                }
            }
        }
        // Publishes the final encoding size. record() sends mScreenWidth and mScreenHeight
        // directly, and other classes read these static copies.
        ScreenSizeUtils.screenWidth = mScreenWidth;
        ScreenSizeUtils.screenHeight = mScreenHeight;
    }

    /**
     * Returns whether any encoder type supports the current mScreenWidth x mScreenHeight. As a
     * side effect it sets the VideoSizeUtils tier flags. Those flags are overwritten for every
     * video-capable type, so in the end they reflect the last such type enumerated, not all of
     * them.
     */
    private boolean isVideoSize() {
        boolean isSize = false;
        // 得到系统支持的编码器
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            // 视频得到编码器列表
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                // 每种编码器支持的类型
                String[] types = codecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(types[j]);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    if (videoCapabilities != null) {
                        if (!isSize) {
                            // Sticky in the same way as in setScreen(): the first supporting type
                            // settles the result.
                            isSize = videoCapabilities.isSizeSupported(mScreenWidth, mScreenHeight);
                        }
                        // Heights are tried in the order 1920, 2280, 2316, 2340, 2160, and the
                        // first supported one wins, so the height always belongs to this type.
                        VideoSizeUtils.size_1080 = videoCapabilities.isSizeSupported(1080, 1920);
                        if (!VideoSizeUtils.size_1080) {
                            VideoSizeUtils.size_1080 = videoCapabilities.isSizeSupported(1080, 2280);
                            if (!VideoSizeUtils.size_1080) {
                                VideoSizeUtils.size_1080 = videoCapabilities.isSizeSupported(1080, 2316);
                                if (!VideoSizeUtils.size_1080) {
                                    VideoSizeUtils.size_1080 = videoCapabilities.isSizeSupported(1080, 2340);
                                    if (!VideoSizeUtils.size_1080) {
                                        VideoSizeUtils.size_1080 = videoCapabilities.isSizeSupported(1080, 2160);
                                        if (VideoSizeUtils.size_1080) {
                                            VideoSizeUtils.size_1080_height = 2160;
                                        }
                                    } else {
                                        VideoSizeUtils.size_1080_height = 2340;
                                    }
                                } else {
                                    VideoSizeUtils.size_1080_height = 2316;
                                }
                            } else {
                                VideoSizeUtils.size_1080_height = 2280;
                            }
                        } else {
                            VideoSizeUtils.size_1080_height = 1920;
                        }
                        // Same pattern for width 720: 1280, 1440, 1208, 1184.
                        VideoSizeUtils.size_720 = videoCapabilities.isSizeSupported(720, 1280);
                        if (!VideoSizeUtils.size_720) {
                            VideoSizeUtils.size_720 = videoCapabilities.isSizeSupported(720, 1440);
                            if (!VideoSizeUtils.size_720) {
                                VideoSizeUtils.size_720 = videoCapabilities.isSizeSupported(720, 1208);
                                if (!VideoSizeUtils.size_720) {
                                    VideoSizeUtils.size_720 = videoCapabilities.isSizeSupported(720, 1184);
                                    if (VideoSizeUtils.size_720) {
                                        VideoSizeUtils.size_720_height = 1184;
                                    }
                                } else {
                                    VideoSizeUtils.size_720_height = 1208;
                                }
                            } else {
                                VideoSizeUtils.size_720_height = 1440;
                            }
                        } else {
                            VideoSizeUtils.size_720_height = 1280;
                        }
                        // The 540 and 480 tiers each test a single size and have no height
                        // variants.
                        VideoSizeUtils.size_540 = videoCapabilities.isSizeSupported(540, 960);
                        VideoSizeUtils.size_480 = videoCapabilities.isSizeSupported(480, 854);
                    }
                }
            }
        }
        return isSize;
    }

    /**
     * get best video size
     */
    public int bestVideoSize(int _w) {
        Collections.sort(videoSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs == null || rhs == null) {
                    return 1;
                }
                if (lhs.width > rhs.width) {
                    return -1;
                } else if (lhs.width == rhs.width) {
                    return 0;
                }
                return 1;
            }
        });

        for (int i = 0; i < videoSizeList.size(); i++) {
            if (videoSizeList.get(i) != null && videoSizeList.get(i).width < _w) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores where the start came from for record(). From API 23 on, it asks for storage write,
     * then storage read, then audio, each only after the previous grant matched its code; any
     * denial shows a toast and ends the chain. Before API 23, permissions are granted at install,
     * so recording starts at once.
     */
    private void initPermissions(boolean home) {
        Log.e(TAG, "initPermissions -1- ");
        homeStart = home;
        if ("oppo".equalsIgnoreCase("huawei") && !isCameraUseable()) {
            Toast.makeText(getActivity(), R.string.no_permission_cannt_record, Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE_CODE, new PermissonCheckResultListener() {
                        @Override
                        public void checkResult(boolean checkResult, int requestCode) {
                            if (checkResult && requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
                                PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                        READ_EXTERNAL_STORAGE_CODE, new PermissonCheckResultListener() {
                                            @Override
                                            public void checkResult(boolean checkResult, int requestCode) {
                                                if (checkResult && requestCode == READ_EXTERNAL_STORAGE_CODE) {
                                                    PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.RECORD_AUDIO,
                                                            RECORD_AUDIO_CODE, new PermissonCheckResultListener() {
                                                                @Override
                                                                public void checkResult(boolean checkResult, int requestCode) {
                                                                    if (checkResult && requestCode == RECORD_AUDIO_CODE) {
                                                                        startScreenRecording();
                                                                    } else {
                                                                        Toast.makeText(getContext(), R.string.no_permission_cannt_record, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            }, true);
                                                } else {
                                                    Toast.makeText(getContext(), R.string.no_permission_cannt_record, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, true);

                            } else {
                                Toast.makeText(getContext(), R.string.no_permission_cannt_record, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true);
        } else {
            startScreenRecording();
            Log.e(TAG, "initPermissions -2- ");
        }
    }

    /**
     * The start and stop buttons both come here, so every toggle goes through start().
     */
    void check() {
        start();
    }

    /**
     * Works as a toggle on isStartRecord: a running recording is stopped, and otherwise the
     * selected radio button sets isVerticalRecord before the permission chain starts.
     */
    void start() {
        Log.e(TAG, "start -1- ");
        if (rb_v.isChecked()) {
            isbtn = false;
            if (isStartRecord) {
                TCAgent.onEvent(getContext(), "停止录屏-首页");
                TCAgent.onEvent(getContext(), "停止录屏");
                stopScreenRecording();
                sHandler.removeCallbacks(mUpdateMicStatusTimer);
            } else {
                isVerticalRecord = true;
                Log.e(TAG, "start -2- ");
                initPermissions(true);
                ZhugeIoEvent.getInstance().startEvent("6");
            }
        } else {
            isbtn = false;
            if (isStartRecord) {
                TCAgent.onEvent(getContext(), "停止录屏-首页");
                TCAgent.onEvent(getContext(), "停止录屏");
                stopScreenRecording();
                tv_duration.setText("00:00");
                stopBtn.setVisibility(View.GONE);
                startBtn.setVisibility(View.VISIBLE);
                // The refresh loop must be cleared here as well, or the readout would keep
                // counting after the stop.
                sHandler.removeCallbacks(mUpdateMicStatusTimer);
            } else {
                isVerticalRecord = false;
                ZhugeIoEvent.getInstance().startEvent("5");
                initPermissions(true);
            }
        }
    }

    /**
     * The start button asks for storage write, then camera, then storage read. Only after all
     * three are granted does it make sure the DCIM/Camera folder exists and call check(). The stop
     * button calls check() directly, where isStartRecord sends it down the stop branch.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_start) {
            PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE_CODE, new PermissonCheckResultListener() {
                        @Override
                        public void checkResult(boolean checkResult, int requestCode) {
                            if (checkResult && requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
                                PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.CAMERA,
                                        CAMERA_CODE, new PermissonCheckResultListener() {
                                            @Override
                                            public void checkResult(boolean checkResult, int requestCode) {
                                                if (checkResult && requestCode == CAMERA_CODE) {
                                                    PermissionUtil.checkAndRequestPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            READ_EXTERNAL_STORAGE_CODE, new PermissonCheckResultListener() {
                                                                @Override
                                                                public void checkResult(boolean checkResult, int requestCode) {
                                                                    if (checkResult && requestCode == READ_EXTERNAL_STORAGE_CODE) {
                                                                        cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera";
                                                                        if (!FileUtils.fileIsExists(cameraPath)) {
                                                                            FileUtils.createFileCatalogue(cameraPath);
                                                                        }
                                                                        check();
                                                                    } else {
                                                                        Toast.makeText(getContext(), "为了您的正常使用，请给应用授予存储权限", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            }, false);
                                                } else {
                                                    Toast.makeText(getContext(), "为了您的正常使用，请给应用授予相机权限", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, false);
                            } else {
                                Toast.makeText(getContext(), "为了您的正常使用，请给应用授予存储权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, false);

        } else if (view.getId() == R.id.home_stop) {
            check();
        } else if (view.getId() == R.id.helpLayout) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HelpActivity.class);
            getContext().startActivity(intent);
            // Records that the help screen was opened from this button.
            sharedPreferences.edit().putBoolean("ishelp", true).commit();
            ZhugeIoEvent.getInstance().startEvent("28");
        } else if (view.getId() == R.id.tv_tip) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
            SharedPreferences config = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            // Persisting the flag hides the tip on every later launch as well as now.
            config.edit().putBoolean("guideClick", true).commit();
            if (animationSet != null) {
                animationSet.cancel();
            }
            // Cancelling the set alone does not detach it from the view, so the animation is also
            // cleared before the tip is hidden.
            tv_tip.clearAnimation();
            tv_tip.setVisibility(View.GONE);
        }

    }

    /**
     * The last granted screen-capture result, kept so that a start from the floating window can
     * reuse it without asking again.
     */
    int resultCode;
    Intent data;

    /**
     * 开始录制屏幕
     */
    private void startScreenRecording() {
        Log.e(TAG, "startScreenRecording -- ");
        // The stored consent is reused only while the fragment is not resumed, for example when
        // the floating window starts a recording with the app in the background. In the foreground
        // the system consent dialog is shown again.
        if (data != null && !isResumed()) {
            record(resultCode, data);
        } else {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            try {
                startActivityForResult(permissionIntent, RECORD_REQUEST_CODE);
                Log.e(TAG, "startActivityForResult -- ");
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException -- ");
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RECORD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        this.resultCode = resultCode;
                        this.data = data;
                        int time = Preferences.getSharedPreference().getValue("countDownTime", 3);
                        if (time > 0) {
                            showCountDown(time);
                        } else {
                            isWindow = false;
                            record(resultCode, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_permission_cannt_record), Toast.LENGTH_LONG).show();
                }
                break;
        }
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isShow = Settings.canDrawOverlays(getContext());
            }
        }
    }

    /**
     * Starts the launcher's home activity, so this app leaves the foreground once recording has
     * started.
     */
    private void simulateHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Elapsed time is now minus ScreenRecordService.startTime; for example, 65,400 ms gives 65 s
     * for secToTime(). The cast applies to videoTime before the division. Each call posts the
     * Runnable again, and one removeCallbacks clears every pending copy.
     */
    private void updateRecordStatus() {
        ScreenRecordService.videoTime = (System.currentTimeMillis() - ScreenRecordService.startTime);
        int second = (int) ScreenRecordService.videoTime / 1000;
        String codeTime = TimeUtil.secToTime(second);
        tv_duration.setText(codeTime);
        sHandler.postDelayed(mUpdateMicStatusTimer, interval);
        // The floating window's readout is updated only while isStartRecord is set.
        if (isStartRecord) {
            tv_duration.setText(codeTime);
            if (MyWindowManager.smallWindow != null) {
                MyWindowManager.smallWindow.tv_time.setText(codeTime);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The floating-window route: it sets the orientation, runs the permission chain with home set
     * to false and shows a "starting" toast.
     */
    void limitDurationForFloatingWindow(boolean isVertical) {
        isVerticalRecord = isVertical;
        initPermissions(false);
        Toast.makeText(getContext(), getResources().getString(R.string.kaishiluzhi), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * 录屏
     *
     * @param resultCode
     * @param data
     */
    void record(int resultCode, Intent data) {
        long freeSizeByte = FileUtil.getExternalStorageFreeSpace(getActivity());
        Log.e("ScreenRecord", "------" + freeSizeByte + "-----");
        String freeSizeText = Formatter.formatFileSize(getActivity(), freeSizeByte);
        Log.e("ScreenRecord", "------" + freeSizeText + "-----");
        long freeSize = freeSizeByte / (1024 * 1024);
        Log.e("ScreenRecord", "------" + freeSize + "-----");
        if (freeSize < SpaceSize) {
            ToastUtils.showToast(getContext(), "可用空间不足" + SpaceSize + "MB,清理后再录制");
        } else {
            // When the camera-overlay option is on, the overlay service is started alongside the
            // recording. On M and later without the overlay grant, the settings screen opens
            // instead, and the screen recording still starts without the overlay.
            boolean isZhubo = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false);
            if (isZhubo) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isShow = Settings.canDrawOverlays(getActivity().getApplicationContext());
                    if (isShow) {
                        Intent camerView = new Intent(getActivity(), CamerViewService.class);
                        getActivity().startService(camerView);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().getApplicationContext().startActivity(intent);
                    }
                } else {
                    Intent camerView = new Intent(getActivity(), CamerViewService.class);
                    getActivity().startService(camerView);
                }
            }
            if (homeStart) {
                TCAgent.onEvent(getContext(), "开始录屏-首页");
            } else {
                TCAgent.onEvent(getContext(), "开始录屏-悬浮窗");
            }
            TCAgent.onEvent(getContext(), "开始录屏");
            boolean luyin = Preferences.getSharedPreference().getValue("luyin", true);
            // These extra keys are what ScreenRecordService reads: consent code and data, audio
            // flag, encoding size, density and orientation.
            Intent intent = new Intent(getContext(), ScreenRecordService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            intent.putExtra("audio", luyin);
            intent.putExtra("width", mScreenWidth);
            intent.putExtra("height", mScreenHeight);
            intent.putExtra("density", mScreenDensity);
            intent.putExtra("isVerticalRecord", isVerticalRecord);
            // From Android O on, a background start must be a foreground-service start, and the
            // service then has to call startForeground within the system's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
            // A saved preference to hide the floating window while recording takes priority over
            // showing it.
            boolean yincangXuanfu = Preferences.getSharedPreference().getValue("yincangXuanfu", false);
            if (yincangXuanfu) {
                MyWindowManager.smallWindowGone();
            } else {
                if (WindowUtils.isShow) {
                    MyWindowManager.createSmallWindow(DemoApplication.getSharedApplication());
                }
            }
            ZhugeIoEvent.getInstance().startEvent("1");

            stopBtn.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.GONE);
            // record() only runs when isStartRecord is false, so this flip always sets it to true.
            isStartRecord = !isStartRecord;
            if (!isWindow) {
                // 模拟回到桌面
                simulateHome();
            }
            Log.i(TAG, "Started screen recording");
            ((MainActivity) getActivity()).isFetchFile = true;
        }
    }

    /**
     * Builds an ongoing notification with the legacy constructor and posts it under the app-name
     * resource id.
     */
    private void sendNotification() {
        NotificationManager manager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
        Intent intent = new Intent(getActivity(), MainActivity.class);

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0,
                intent, 0);
        manager.notify(R.string.app_name, notification);
    }


    /**
     * From Android O on, registers the notification channel whose id matches the service class
     * name; registering an existing id again only updates its name and importance.
     */
    private void initChannel() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationManager nm = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("com.eltavik.dailyscreen.service.ScreenRecordService", "recordScreen", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * Stops the camera overlay when that option is on, then the recording service, resets both
     * readouts and clears the refresh loop. It then switches the pager to tab 1 when the activity
     * is still attached.
     */
    public void stopScreenRecording() {
        boolean isZhubo = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false);
        if (isZhubo) {
            Intent camerView = new Intent(getActivity(), CamerViewService.class);
            getActivity().stopService(camerView);
        }
        ToastUtils.showToast(getContext(), getString(R.string.save_path));
        Intent intent = new Intent(getContext(), ScreenRecordService.class);
        getActivity().stopService(intent);

        // Reset number in UI
        tv_duration.setText("00:00");
        stopBtn.setVisibility(View.GONE);
        startBtn.setVisibility(View.VISIBLE);
        sHandler.removeCallbacks(mUpdateMicStatusTimer);
        // Cleared here, so the next tap on a button goes down the start branch of start().
        isStartRecord = false;
        ZhugeIoEvent.getInstance().startEvent("2");
        if (!isStartRecord) {
            if (MyWindowManager.smallWindow != null) {
                MyWindowManager.smallWindow.tv_time.setText("00:00");
            }
        }
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.mPager.setCurrentItem(1);
            activity.mTabbar.setSelectTab(1);
        }
    }

    /**
     * Resets only the on-screen state after the service reports it has stopped. Unlike
     * stopScreenRecording(), it neither stops a service nor clears isStartRecord.
     */
    private void notifiStopScreen() {

        // Reset number in UI
        tv_duration.setText("00:00");
        stopBtn.setVisibility(View.GONE);
        startBtn.setVisibility(View.VISIBLE);
        sHandler.removeCallbacks(mUpdateMicStatusTimer);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.mPager.setCurrentItem(1);
            activity.mTabbar.setSelectTab(1);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration guarded in onCreateView().
        EventBus.getDefault().unregister(this);
        if (sHandler != null) {
            // The static handler would otherwise keep running a Runnable that holds this fragment
            // after it is destroyed.
            sHandler.removeCallbacks(mUpdateMicStatusTimer);
        }
        super.onDestroy();
    }

    /**
     * Cached host activity, also used by the pager switches in onCreateView() and init().
     */
    MainActivity activity;

    private PopupWindow countDownView;
    TextView tv_count_down;

    /**
     * The popup is created once and reused. Showing it dims the activity window to 70% opacity,
     * and its dismiss listener restores full opacity. When the countdown ends, record() runs
     * before the popup is dismissed.
     */
    public void showCountDown(int time) {
        activity = (MainActivity) getActivity();
        if (activity != null) {
            if (countDownView == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.view_count_down, null);
                countDownView = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, true);
                tv_count_down = view.findViewById(R.id.tv_count_down);
                countDownView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams wl = window.getAttributes();
                        wl.alpha = 1f;
                        window.setAttributes(wl);
                    }
                });
                countDownView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Window window = activity.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.alpha = 0.7f;
            window.setAttributes(wl);
            // The popup is anchored on the start button, so it is shown only when that view
            // exists.
            if (countDownView != null && startBtn != null) {
                countDownView.showAtLocation(startBtn, Gravity.CENTER, 0, 0);
                // The extra 500 ms keeps the integer division from skipping a digit. With time =
                // 3, ticks fall at 3500, 2500 and 1500 ms and show 3, 2, 1; the last 500 ms is
                // shorter than the interval, so it ends in onFinish with no tick.
                timer = new CountDownTimer(time * 1000 + 500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_count_down.setText(millisUntilFinished / 1000 + "");
                    }

                    @Override
                    public void onFinish() {
                        isWindow = false;
                        record(resultCode, data);
                        countDownView.dismiss();
                    }
                };
                timer.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending countdown from calling record() after the views are gone.
        timer.cancel();
    }

    /**
     * Maps the stored quality code back to its button, with 5 (rb_q3) when nothing is saved. Any
     * other stored value leaves the group with no button checked.
     */
    private void initDefinition(RadioGroup rg_qxd) {
        SharedPreferences sp = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int type = sp.getInt("definition", 5);
        Log.d(TAG, "initDefinition,type = " + type);
        switch (type) {
            case 1:
                rg_qxd.check(R.id.rb_q1);
                break;
            case 3:
                rg_qxd.check(R.id.rb_q2);
                break;
            case 5:
                rg_qxd.check(R.id.rb_q3);
                break;
        }
    }

    private void Animation(TextView tv) {
        animationSet = new AnimationSet(true);
        // Moves the view down by 10% of its own height and back.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.1f);
        translateAnimation.setDuration(500);
        // Each leg lasts 500 ms, and 999 repeats means 1000 legs, about 500 s of bouncing.
        // setAnimation only schedules the set, which starts when the view next draws.
        translateAnimation.setRepeatCount(999);//重复的次数
        translateAnimation.setRepeatMode(Animation.REVERSE);//重复模式
        animationSet.addAnimation(translateAnimation);
        tv.setAnimation(animationSet);
    }

    /**
     * Builds a guide overlay that highlights helpLayout in a rounded rectangle with corner 25 and
     * padding 10, on a backdrop of alpha 150. Touches outside it are blocked. The guide checks the
     * target's position in its window before it draws.
     */
    private void showZY() {
        GuideBuilder builder = new GuideBuilder();
        builder
                .setTargetView(helpLayout)
                .setAlpha(150)
                .setHighTargetCorner(25)
                .setHighTargetPadding(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setHighTargetGraphStyle(Component.ROUNDRECT);

        builder.addComponent(new SimpleType1Component());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
    }

    private int count;
    private String url;

    /**
     * Picks one of five banner GIFs at random. nextInt(5) returns only 0 to 4, so the default case
     * is never reached. Glide loads the image as an animation and caches the downloaded original
     * on disk.
     */
    private void initFloatAd() {
        Random random = new Random();
        count = random.nextInt(5);
        Log.i("goubi", "count" + count);
        switch (count) {
            case 0:
                url = "http://img.example/mami-media/img/g3usywuy5u.gif";
                break;
            case 1:
                url = "http://img.example/mami-media/img/2u0x9jd93v.gif";
                break;
            case 2:
                url = "http://img.example/mami-media/img/wxbee5uckn.gif";
                break;
            case 3:
                url = "http://img.example/mami-media/img/mzzwmvzedi.gif";
                break;
            case 4:
                url = "http://img.example/mami-media/img/sqya35ancy.gif";
                break;
            default:
                url = "http://img.example/mami-media/img/sqya35ancy.gif";
                break;
        }
        Glide.with(getActivity())
                .load(url).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivFloatAd);
    }

    /**
     * Tests the default camera by opening it and writing back its own parameters. Any exception,
     * including a null from open() when there is no back camera, gives false, and a camera that
     * did open is always released.
     */
    public boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

}
