/*
 * A settings screen that shows the app's stored recording options, lets the user change them
 * through switches and picker dialogs, and opens system settings, store, help, feedback and web
 * pages. onCreateView inflates the layout and hands it to init, which reads each stored value,
 * shows it, and attaches listeners that write the new value back when it changes. Most options
 * live in the Preferences wrapper, while the anchor-window flag and the "definition" factor live
 * in a private "config" file. The recordable-time estimate divides free storage bits by a bit
 * rate, and totalSize and totalSizeStr are shared by init, the bit-rate dialog callback and
 * setUserVisibleHint. onResume hides the overlay and notification rows once those permissions
 * hold.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.HelpActivity;
import com.eltavik.dailyscreen.activity.TouchActivity;
import com.eltavik.dailyscreen.dialog.CountDownDialog;
import com.eltavik.dailyscreen.dialog.SelectBitRateDialog;
import com.eltavik.dailyscreen.dialog.SelectFPSRateDialog;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingTabPager extends Fragment{
    /**
     * Clickable rows found in init; only xuanfuchuangLayout and openTongzhiLayout are read again
     * later, by onResume, which also uses them to tell whether init has run.
     */
    private RelativeLayout countDownLayout, qqLayout, wenjuanLayout, questLayout,
            shareLayout, scoreLayout, xuanfuchuangLayout,
            openTongzhiLayout, bitRateLayout, helpLayout, fpsLayout;
    /**
     * Built on the first tap of its row and reused for later taps, so its callback is registered
     * only once.
     */
    private CountDownDialog countDownDialog;
    /**
     * shakeText mirrors shakeSwitch as an enabled/disabled label and is rewritten whenever the
     * switch changes.
     */
    private TextView countDownText, versionText, shakeText;
    /**
     * luyinSwitch, shakeSwitch and yincangXuanfuSwitch store to Preferences, while zhuboSwitch
     * stores to the "config" file and also depends on overlay permission.
     */
    private SwitchCompat shakeSwitch, yincangXuanfuSwitch, luyinSwitch, zhuboSwitch;

    /**
     * savePathStatusText holds either the storage prompt or the "remaining space, recordable time"
     * line; bitRateText and fpsText hold the current choice's label.
     */
    private TextView savePathContentText, savePathStatusText, bitRateText, fpsText;

    /**
     * Both pickers are created lazily in their row's click listener and kept for the fragment's
     * lifetime.
     */
    private SelectBitRateDialog selectBitRateDialog;
    private SelectFPSRateDialog selectFPSRateDialog;

    //码率配置文件
    private SharedPreferences sharedPreferences;
    /**
     * Free bytes of the data partition, or 0 when storage permission was missing; 0 makes the
     * status line show the permission prompt instead of an estimate.
     */
    private long totalSize = 0L;
    /**
     * Human-readable form of totalSize, computed in init (and again in setUserVisibleHint) and
     * reused in every status line rather than formatted per message.
     */
    private String totalSizeStr;

    /**
     * Inflates with a null parent, so the layout's root layout parameters are not resolved against
     * container; init must finish wiring before the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_setting,null);
        init(layout);
        return layout;
    }

    /**
     * Binds each row in turn: read the stored value with its default, show it, then register a
     * listener that persists changes and refreshes the label.
     */
    private void init(View layout){
        luyinSwitch = (SwitchCompat) layout.findViewById(R.id.luyinSwitch);
        // The audio option defaults to true when the key has never been written.
        boolean luyin = Preferences.getSharedPreference().getValue("luyin", true);
        luyinSwitch.setChecked(luyin);

        // Both branches store the new checked state as is; no label depends on this switch.
        luyinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Preferences.getSharedPreference().putValue("luyin", b);
                }else {
                    Preferences.getSharedPreference().putValue("luyin", b);
                }
            }
        });

        //开启主播
        zhuboSwitch = (SwitchCompat) layout.findViewById(R.id.openZhuboSwitch);
        //开启倒计时
        countDownLayout = (RelativeLayout) layout.findViewById(R.id.countdownLayout);
        countDownText = (TextView) layout.findViewById(R.id.countdownText);
        // Defaults to 3 seconds; only 0 through 5 are labelled, so any other stored value leaves
        // the layout's own text in place.
        int time = Preferences.getSharedPreference().getValue("countDownTime", 3);
        switch (time){
            case 0:
                countDownText.setText("无倒计时");
                break;
            case 1:
                countDownText.setText("1 s");
                break;
            case 2:
                countDownText.setText("2 s");
                break;
            case 3:
                countDownText.setText("3 s");
                break;
            case 4:
                countDownText.setText("4 s");
                break;
            case 5:
                countDownText.setText("5 s");
                break;
        }

        countDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created once; its callback saves the chosen seconds and updates
                // the label, so init's label switch only matters on first display.
                if (countDownDialog == null){
                    countDownDialog = new CountDownDialog(getContext(), R.style.rate_dialog, new CountDownDialog.CountDownLintener() {
                        @Override
                        public void CountDownItem(int time) {
                            Preferences.getSharedPreference().putValue("countDownTime", time);
                            // The callback labels 0 as init does, every other value as "<n> s".
                            countDownText.setText(time == 0 ? "无倒计时" : time + " s");
                        }
                    });
                }

                countDownDialog.show();
            }
        });

        //帮助
        helpLayout = (RelativeLayout) layout.findViewById(R.id.helpLayout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        //问题反馈
        questLayout = (RelativeLayout) layout.findViewById(R.id.questLayout);

        questLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FeedbackInputActivity.class);
                startActivity(intent);
            }
        });

        //群交流
        qqLayout = (RelativeLayout) layout.findViewById(R.id.qqLayout);
        //加入QQ群
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launching the chat scheme without that package installed would have no handler,
                // so a toast is shown instead of calling startActivity.
                if(checkApkExist(getContext(),"com.tencent.mobileqq"))
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));//uin是发送过去的qq号码
                }else
                {
                    Toast.makeText(getContext(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //问卷调查
        wenjuanLayout = (RelativeLayout) layout.findViewById(R.id.wenjuanLayout);
        wenjuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WenJuanActivity.present(getContext(), "https://www.wenjuan.in/s/FfqUnaO/");
            }
        });

        //分享给亲朋好友
        shareLayout = (RelativeLayout) layout.findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //评分
        scoreLayout = (RelativeLayout) layout.findViewById(R.id.scoreLayout);
        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转至应用市场
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                // FLAG_ACTIVITY_NEW_TASK keeps the store page in its own task rather than stacking
                // it inside this app.
                Intent intentpf = new Intent(Intent.ACTION_VIEW, uri);
                intentpf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no app handles the market scheme, ActivityNotFoundException is caught and
                // the tap simply does nothing.
                try {
                    startActivity(intentpf);
                } catch (ActivityNotFoundException e) {
                    //用户手机中没有安装market
                }
            }
        });
        //版本信息
        versionText = (TextView) layout.findViewById(R.id.versionNameText);
        // getVersion returns "1.0" if the package lookup fails, so the label is never left empty
        // by an exception.
        versionText.setText(getVersion());
        //悬浮窗权限判断,Android6.0以上
        xuanfuchuangLayout = (RelativeLayout) layout.findViewById(R.id.xuanfuchuangLayout);
        // Below Android 6.0 there is no per-app overlay permission screen, so the row is hidden;
        // onResume hides it on newer versions once the permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            xuanfuchuangLayout.setVisibility(View.GONE);
        }
        xuanfuchuangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeated version check keeps the M-only settings action from being fired
                // even if the hidden row were shown.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    Uri uri = Uri.parse("package:" + getContext().getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        //通知开关
        openTongzhiLayout = (RelativeLayout) layout.findViewById(R.id.openTongzhiLayout);
        openTongzhiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // On Android 8.0 and later the app's own notification settings page opens; older
                // versions fall back to the general app-details page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, getActivity().getApplicationInfo().uid);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getApplication().getPackageName(), null);
                    intent.setData(uri);

                    startActivity(intent);
                }
            }
        });

        //开启震动，默认不启用
        shakeSwitch = (SwitchCompat) layout.findViewById(R.id.shakeSwitch);
        shakeText = (TextView) layout.findViewById(R.id.shakeContentText);

        // Vibration defaults to off; the label and the switch are set from this one value so they
        // start in agreement.
        boolean shake = Preferences.getSharedPreference().getValue("shake", false);
        if (shake){
            shakeText.setText("已启用");
        }else {
            shakeText.setText("未启用");
        }

        // setChecked runs before the listener is attached, so restoring the stored state does not
        // write it back or touch the label.
        shakeSwitch.setChecked(shake);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Preferences.getSharedPreference().putValue("shake", true);
                    shakeText.setText("已启用");
                }else {
                    Preferences.getSharedPreference().putValue("shake", false);
                    shakeText.setText("未启用");
                }
            }
        });

        //隐藏悬浮窗录屏
        yincangXuanfuSwitch = (SwitchCompat) layout.findViewById(R.id.yincangXuanfuSwitch);

        boolean yincangXuanfu = Preferences.getSharedPreference().getValue("yincangXuanfu", false);
        yincangXuanfuSwitch.setChecked(yincangXuanfu);
        yincangXuanfuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores the checked state directly; nothing else on this screen reads it.
                Preferences.getSharedPreference().putValue("yincangXuanfu", b);
            }
        });

        // The "config" file holds the anchor-window flag and the "definition" factor, separate from
        // the Preferences wrapper used for the other settings.
        sharedPreferences = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        //主播窗口是否开启
        boolean isZhubo = false;
        // On 6.0 and later the switch shows on only when the stored flag is true and overlay
        // permission is granted right now; a stored true without permission shows off while the
        // stored value stays true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上
            if (sharedPreferences.getBoolean("isCamerView", false) && Settings.canDrawOverlays(getContext())){
                isZhubo = true;
            }
        }else {
            // Before 6.0 overlay drawing needs no runtime grant, so the stored flag alone decides.
            isZhubo = sharedPreferences.getBoolean("isCamerView",false);
        }

        // Setting the state before attaching the listener means this restore does not rewrite the
        // "config" file.
        zhuboSwitch.setChecked(isZhubo);
        zhuboSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reopens the same "config" file that init stored in sharedPreferences, and uses
                // commit so the flag is written synchronously before the handler returns.
                SharedPreferences sp = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0以上
                        //如果没有悬浮窗权限，打开Settings，用户授权后由用户手动点击“前置摄像头开关”打开监听服务
                        if (Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                            // Only stored as true once overlay permission is confirmed, so other
                            // readers of "isCamerView" can rely on drawing being allowed at that
                            // moment.
                            sp.edit().putBoolean("isCamerView", true).commit();
                            Log.d("SettingTabPager", "Switch,开启");
                        } else {
                            // Unchecking here fires this same listener with b false, which stores
                            // "isCamerView" as false and logs the close, before the permission
                            // screen is opened.
                            zhuboSwitch.setChecked(false);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            Uri uri = Uri.parse("package:" + getContext().getPackageName());
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The activity is started from the application context, which is why
                            // FLAG_ACTIVITY_NEW_TASK is added; the user must flip the switch again
                            // after granting.
                            getActivity().getApplicationContext().startActivity(intent);
                        }
                    } else {
                        sp.edit().putBoolean("isCamerView", true).commit();
                    }
                } else {
                    // Turning off always clears the flag, whatever the permission state.
                    sp.edit().putBoolean("isCamerView", false).commit();
                    Log.d("SettingTabPager", "Switch,关闭");
                }
            }
        });

        //视频保存路径
        savePathContentText = (TextView) layout.findViewById(R.id.savePathContentText);
        savePathStatusText = (TextView) layout.findViewById(R.id.savePathStatusText);
        //获取存储权限值
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
            totalSize = getAvailableInternalMemorySize();
            // The displayed save path is the DCIM/Camera folder on external storage, while the
            // space estimate comes from the data partition via getAvailableInternalMemorySize.
            savePathContentText.setText(Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        }else {
            savePathContentText.setText("请开启存储权限");
        }
        // Formatted even when totalSize is 0; the string is then unused because every status line
        // takes the prompt branch.
        totalSizeStr = Formatter.formatFileSize(getContext(), totalSize);

        //选择码率
        bitRateText = (TextView) layout.findViewById(R.id.codeStatusText);
        // -1f is the "automatic" default; any positive stored value selects a fixed bit rate.
        float bitRate = Preferences.getSharedPreference().getValue("bitRate", -1f);
        // Each branch divides free bits by the rate in bits per second, counting 1 Mbps as 1048576
        // bps, and truncates to whole seconds for TimeUtil.secToHMS.
        if (bitRate > 0f){
            //可录制时间 = 总存储空间（Bytes） * 8（b）/ 码率（bps）
            if (totalSize == 0L){
                savePathStatusText.setText("请开启存储权限");
            }else {
                // Exact float equality works because the dialog callback stores only the literal
                // values 12f, 8f, 5f, 4f, 3f, 2f, 1.5f and 1f.
                if (bitRate == 12f){
                    bitRateText.setText("12 Mbps");
                    // 12582912 is 12 × 1048576; with 1 GiB free, 1073741824 × 8 = 8589934592 bits,
                    // and 8589934592 / 12582912 = 682 seconds after truncation.
                    long duration = totalSize * 8L / 12582912L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 8f){
                    bitRateText.setText("8 Mbps");
                    long duration = totalSize * 8L / 8388608L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 5f){
                    bitRateText.setText("5 Mbps");
                    long duration = totalSize * 8L / 5242880L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 4f){
                    bitRateText.setText("4 Mbps");
                    long duration = totalSize * 8L / 4194304L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 3f){
                    bitRateText.setText("3 Mbps");
                    long duration = totalSize * 8L / 3145728L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 2f){
                    bitRateText.setText("2 Mbps");
                    long duration = totalSize * 8L / 2097152L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else if (bitRate == 1.5){
                    bitRateText.setText("1.5 Mbps");
                    // 1572864 is 1.5 × 1048576; dividing by a double literal turns the expression
                    // into floating point, which the cast truncates back to whole seconds.
                    long duration = (long) (totalSize * 8L / 1572864D);
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }else {
                    // Any other positive value, such as 6f, lands here and is labelled and
                    // estimated as 1 Mbps.
                    bitRateText.setText("1 Mbps");
                    // With 1 GiB free, 8589934592 / 1048576 = 8192 seconds.
                    long duration = totalSize * 8L / 1048576L;
                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                }
            }
        }else {
            // Automatic mode estimates the rate from screen size instead of a chosen value.
            bitRateText.setText("自动（推荐）");
            // "definition" is read from the "config" file with a default factor of 3 bits per
            // pixel per second.
            int type = sharedPreferences.getInt("definition", 3);
            // Int arithmetic: for a 1080 × 1920 screen and factor 3 this gives 6220800, and 1 GiB
            // free then yields 8589934592 / 6220800 = 1380 seconds.
            int definition = ScreenSizeUtils.screenWidth * type * ScreenSizeUtils.screenHeight;
            if (totalSize == 0L){
                savePathStatusText.setText("请开启存储权限");
            }else {
                //可录制时间 = 总存储空间（Bytes） * 8（b）/ 码率（bps）
                long duration = totalSize * 8L / definition;
                savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
            }
        }

        bitRateLayout = (RelativeLayout) layout.findViewById(R.id.bitRateLayout);
        bitRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on first tap; the callback updates the label, the estimate and the
                // stored rate together, so later screen visits show the same choice.
                if (selectBitRateDialog == null){
                    selectBitRateDialog = new SelectBitRateDialog(getContext(), R.style.rate_dialog, new SelectBitRateDialog.SelectBitRateLintener() {
                        @Override
                        public void bitRateClick(float bitRate) {
                            // Without storage permission totalSize is 0, so the estimate each
                            // branch shows is replaced by the permission prompt, as in init. The
                            // value saved here is what init and setUserVisibleHint read back, and
                            // -1f stands for automatic.
                            if (bitRate > 0f) {
                                // Each branch uses the same divisors as init so the status line
                                // matches what init would show after a restart.
                                if (bitRate == 12f) {
                                    bitRateText.setText("12 Mbps");
                                    long duration = totalSize * 8L / 12582912L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 12f);
                                } else if (bitRate == 8f) {
                                    bitRateText.setText("8 Mbps");
                                    long duration = totalSize * 8L / 8388608L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 8f);
                                } else if (bitRate == 5f) {
                                    bitRateText.setText("5 Mbps");
                                    long duration = totalSize * 8L / 5242880L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 5f);
                                } else if (bitRate == 4f) {
                                    bitRateText.setText("4 Mbps");
                                    long duration = totalSize * 8L / 4194304L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 4f);
                                } else if (bitRate == 3f) {
                                    bitRateText.setText("3 Mbps");
                                    long duration = totalSize * 8L / 3145728L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 3f);
                                } else if (bitRate == 2f) {
                                    bitRateText.setText("2 Mbps");
                                    long duration = totalSize * 8L / 2097152L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 2f);
                                } else if (bitRate == 1.5) {
                                    bitRateText.setText("1.5 Mbps");
                                    long duration = (long) (totalSize * 8L / 1572864D);
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    // Stored as the float 1.5f so init's comparison against 1.5
                                    // finds it.
                                    Preferences.getSharedPreference().putValue("bitRate", 1.5f);
                                } else {
                                    bitRateText.setText("1 Mbps");
                                    long duration = totalSize * 8L / 1048576L;
                                    savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                    // Values outside the listed set are normalised to 1f here, so
                                    // the label shown now and the one init reads back agree.
                                    Preferences.getSharedPreference().putValue("bitRate", 1f);
                                }
                            } else {
                                //自动（推荐）
                                bitRateText.setText("自动（推荐）");
                                // Read fresh from the "config" file on each choice, so a changed
                                // factor affects the next automatic estimate.
                                int type = sharedPreferences.getInt("definition",3);
                                int definition = ScreenSizeUtils.screenWidth * type * ScreenSizeUtils.screenHeight;
                                //可录制时间 = 总存储空间（Bytes） * 8（b）/ 码率（bps）
                                long duration = totalSize * 8L / definition;
                                savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                                Preferences.getSharedPreference().putValue("bitRate", -1f);
                            }
                            // Runs after every branch and overwrites the estimate, which is 0
                            // seconds when totalSize is 0, with the permission prompt.
                            if (totalSize == 0L) {
                                savePathStatusText.setText("请开启存储权限");
                            }
                        }
                    });
                }

                selectBitRateDialog.show();
            }
        });

        //帧率
        fpsLayout = (RelativeLayout) layout.findViewById(R.id.fpsLayout);
        fpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built once; its callback stores the chosen frame rate under "fpsRate" and
                // updates fpsText.
                if (selectFPSRateDialog == null){
                    selectFPSRateDialog = new SelectFPSRateDialog(getContext(), R.style.rate_dialog, new SelectFPSRateDialog.SelectFPSRateLintener() {
                        @Override
                        public void FPSItemClick(int fpsRate) {
                            // Only 15, 20, 25, 30, 40, 50 and 60 are handled; any other positive
                            // value is neither stored nor shown.
                            if (fpsRate > 0) {
                                switch (fpsRate){
                                    case 15:
                                        fpsText.setText("15 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 15);
                                        break;
                                    case 20:
                                        fpsText.setText("20 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 20);
                                        break;
                                    case 25:
                                        fpsText.setText("25 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 25);
                                        break;
                                    case 30:
                                        fpsText.setText("30 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 30);
                                        break;
                                    case 40:
                                        fpsText.setText("40 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 40);
                                        break;
                                    case 50:
                                        fpsText.setText("50 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 50);
                                        break;
                                    case 60:
                                        fpsText.setText("60 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 60);
                                        break;
                                }
                            }else {
                                // Zero or negative means automatic and is stored as -1, matching
                                // init's default.
                                fpsText.setText("自动（推荐）");
                                Preferences.getSharedPreference().putValue("fpsRate", -1);
                            }
                        }
                    });
                }

                selectFPSRateDialog.show();
            }
        });

        // fpsText is assigned after the click listener above is registered; this works because
        // that listener runs only on a later tap, after init has returned.
        fpsText = (TextView) layout.findViewById(R.id.frameStatusText);
        // -1 means automatic; stored positive values outside the seven handled ones leave the
        // layout's own text.
        int fps = Preferences.getSharedPreference().getValue("fpsRate", -1);
        if (fps > 0){
            switch (fps){
                case 15:
                    fpsText.setText("15 FPS");
                    break;
                case 20:
                    fpsText.setText("20 FPS");
                    break;
                case 25:
                    fpsText.setText("25 FPS");
                    break;
                case 30:
                    fpsText.setText("30 FPS");
                    break;
                case 40:
                    fpsText.setText("40 FPS");
                    break;
                case 50:
                    fpsText.setText("50 FPS");
                    break;
                case 60:
                    fpsText.setText("60 FPS");
                    break;
            }
        }else {
            fpsText.setText("自动（推荐）");
        }

        // This row has no field; its listener only opens TouchActivity.
        layout.findViewById(R.id.touchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), TouchActivity.class));
            }
        });


        // The agreement and privacy rows hand fixed web addresses to
        // PrivacyPolicyWebActivity.present.
        layout.findViewById(R.id.xieyiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyWebActivity.present(getContext(), "https://www.appmaker.example/protocol/");
            }
        });
        layout.findViewById(R.id.yingsiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyWebActivity.present(getContext(), "https://www.appmaker.example/moreapps/privacy_policy/policy_cn.html");
            }
        });
    }

    public String getVersion() {
        String version = null;
        try {
            // getActivity() and the package lookup can throw, for example when the fragment is
            // detached; the broad catch turns any failure into the "1.0" fallback.
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = null;

            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0";
        }
         return version;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept;
            // only NameNotFoundException is treated as absent.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private boolean checkNotifySetting() {
        // NotificationManagerCompat gives one answer across API levels, which onResume uses to
        // hide the notification row.
        NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
        boolean isOpened = manager.areNotificationsEnabled();
        return isOpened;
    }

    /**
     * 检测是否拥有悬浮窗权限
     */
    private boolean checkFloatPermission(Context context) {
        // Answers overlay permission per API tier: true below KitKat, reflection on the app-ops
        // service for KitKat to 5.x, AppOpsManager on 8.0 and later, and Settings.canDrawOverlays
        // on 6.0 and 7.x.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // Reflection reads Context.APP_OPS_SERVICE, gets that service, then compares
                // checkOp's result with AppOpsManager.MODE_ALLOWED; any reflective failure returns
                // false.
                Class cls = Class.forName("android.content.Context");
                Field appOpsServiceField = cls.getDeclaredField("APP_OPS_SERVICE");
                appOpsServiceField.setAccessible(true);
                Object appOpsService = appOpsServiceField.get(cls);
                if (!(appOpsService instanceof String))
                {
                    return false;
                }
                Object appOpsManager = cls.getMethod("getSystemService", String.class).invoke(context, appOpsService);
                cls = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method checkOp = cls.getMethod("checkOp", int.class, int.class, String.class);
                // checkOp is called with the op code shown, the caller's uid and this package
                // name; the returned mode is compared with MODE_ALLOWED read by reflection.
                int result = (Integer) checkOp.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                return result == modeAllowedField.getInt(cls);
            } catch(Exception e) {
                return false;
            }
        } else {
            // On 8.0 and later the mode check uses the public AppOpsManager API and counts both
            // MODE_ALLOWED and MODE_IGNORED as granted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsMgr == null)
                    return false;
                int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
            } else {
                // On 6.0 and 7.x the platform check decides directly.
                return Settings.canDrawOverlays(context);
            }
        }
    }

    /**
     * Runs each time the fragment resumes, such as after returning from a system settings screen,
     * so rows vanish once the permission is granted; no branch makes them visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both rows are null until init has run, and the check skips the visibility updates in
        // that case.
        if (xuanfuchuangLayout != null & openTongzhiLayout != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())){
                xuanfuchuangLayout.setVisibility(View.GONE);
            }

            // When notifications are already enabled the row that opens notification settings is
            // hidden.
            if (checkNotifySetting()){
                openTongzhiLayout.setVisibility(View.GONE);
            }
        }
    }

    /** 获取内部存储的可用空间 */
    private long getAvailableInternalMemorySize() {
        // Measures the data partition, so the estimate reflects internal app storage rather than
        // the external save path shown on screen.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes are availableBlocks × blockSize, for example 250000 blocks × 4096 bytes =
        // 1024000000 bytes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Refreshes the storage estimate when the tab becomes visible, but only if storage permission
     * is now granted and totalSize is still 0, which covers permission granted after init; later
     * visits do not re-measure. It reuses the views and sharedPreferences set in init and the same
     * arithmetic init uses.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
                // Nonzero totalSize means the estimate was already computed, so nothing is redone.
                if (totalSize == 0L){
                    totalSize = getAvailableInternalMemorySize();
                    totalSizeStr = Formatter.formatFileSize(getContext(), totalSize);
                    // Same selection as init: -1f means automatic, positive values pick a fixed
                    // rate, and unlisted positive values are shown as 1 Mbps.
                    float bitRate = Preferences.getSharedPreference().getValue("bitRate", -1f);
                    if (bitRate > 0f){
                        //可录制时间 = 总存储空间（Bytes） * 8（b）/ 码率（bps）
                        if (bitRate == 12f){
                            bitRateText.setText("12 Mbps");
                            long duration = totalSize * 8L / 12582912L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 8f){
                            bitRateText.setText("8 Mbps");
                            long duration = totalSize * 8L / 8388608L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 5f){
                            bitRateText.setText("5 Mbps");
                            long duration = totalSize * 8L / 5242880L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 4f){
                            bitRateText.setText("4 Mbps");
                            long duration = totalSize * 8L / 4194304L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 3f){
                            bitRateText.setText("3 Mbps");
                            long duration = totalSize * 8L / 3145728L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 2f){
                            bitRateText.setText("2 Mbps");
                            long duration = totalSize * 8L / 2097152L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else if (bitRate == 1.5){
                            bitRateText.setText("1.5 Mbps");
                            long duration = (long) (totalSize * 8L / 1572864D);
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }else {
                            bitRateText.setText("1 Mbps");
                            long duration = totalSize * 8L / 1048576L;
                            savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                        }
                    }else {
                        bitRateText.setText("自动（推荐）");
                        // Same automatic formula as init: width × factor × height bits per second
                        // from the "config" factor.
                        int type = sharedPreferences.getInt("definition", 3);
                        int definition = ScreenSizeUtils.screenWidth * type * ScreenSizeUtils.screenHeight;
                        long duration = totalSize * 8L / definition;
                        savePathStatusText.setText("内部存储" + "（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(duration) + "）");
                    }

                    // The path label replaces the permission prompt that init showed when
                    // permission was missing.
                    savePathContentText.setText(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DCIM + File.separator + "Camera");
                }
            }
        }
    }
}
