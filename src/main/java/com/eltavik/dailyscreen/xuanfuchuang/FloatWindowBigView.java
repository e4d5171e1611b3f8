/*
 * Floating big-window panel that controls screen recording. The constructor inflates the layout,
 * stores its size in static fields, picks controls by SDK level and by HomeTabPager.isStartRecord,
 * then wires the click handlers. Start and pause requests travel as EventBus MessageEvents, and
 * stop calls stopService directly. Each handler ends by swapping this big window for the small one
 * through MyWindowManager. The config preference isCamerView links the camera toggle and the stop
 * handler, and ScreenRecordService.mediaType decides the pause label and what the pause button
 * posts.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.service.CamerViewService;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.ToastUtils;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮窗已大窗口显示的布局。
 * 
 */
public class FloatWindowBigView extends LinearLayout {

	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * Stop control; which layout id it points to depends on the SDK level checked in the
	 * constructor.
	 */
	private LinearLayout stopLayout;
	/**
	 * Pause label and icon, set once from ScreenRecordService.mediaType when the view is built.
	 */
	private TextView pauseText;
	private ImageView pauseImage;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * Context passed in by the creator and used for services, preferences and launching
	 * MainActivity.
	 */
	private Context context;

	public FloatWindowBigView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		View view = findViewById(R.id.big_window_layout);
		// Read from layout params, so these are the sizes declared in float_window_big, not
		// measured ones, and they hold negative constants if the layout uses match_parent or
		// wrap_content; each new instance overwrites them for every reader.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		LinearLayout back = (LinearLayout) findViewById(R.id.back);

		final ImageView ig_camer = (ImageView) findViewById(R.id.ig_camer);
		LinearLayout btn_open = (LinearLayout) findViewById(R.id.btn_open);
		LinearLayout btn_hengstart = (LinearLayout) findViewById(R.id.btn_hengstart);
		LinearLayout btn_shustart = (LinearLayout) findViewById(R.id.btn_shustart);
		LinearLayout btn_pause=(LinearLayout)findViewById(R.id.btn_pause);

		// On N and above the regular stopLayout is used and the pause button can show; below N the
		// alternate stopLayout_One is used, and the regular stop layout and the pause button are
		// hidden for the life of the view.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
		}else{
			stopLayout = (LinearLayout) findViewById(R.id.stopLayout_One);
			LinearLayout stopGone=(LinearLayout)findViewById(R.id.stopLayout);
			stopGone.setVisibility(View.GONE);
			btn_pause.setVisibility(View.GONE);
		}
		pauseText=(TextView)findViewById(R.id.pauseText);
		pauseImage=(ImageView)findViewById(R.id.pauseImage);
		// Visibility depends only on isStartRecord: both recording branches show stop (and pause
		// on N and above) and hide the two start buttons, both idle branches do the reverse, and
		// isVerticalRecord changes nothing here.
		if (HomeTabPager.isStartRecord && HomeTabPager.isVerticalRecord) {
			btn_hengstart.setVisibility(View.GONE);
			btn_shustart.setVisibility(View.GONE);
			stopLayout.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				btn_pause.setVisibility(View.VISIBLE);
			}
		} else if (HomeTabPager.isStartRecord && !HomeTabPager.isVerticalRecord) {
			btn_hengstart.setVisibility(View.GONE);
			btn_shustart.setVisibility(View.GONE);
			stopLayout.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				btn_pause.setVisibility(View.VISIBLE);
			}
		} else if (!HomeTabPager.isStartRecord && HomeTabPager.isVerticalRecord) {
			btn_hengstart.setVisibility(View.VISIBLE);
			btn_shustart.setVisibility(View.VISIBLE);
			stopLayout.setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				btn_pause.setVisibility(View.GONE);
			}
		} else if (!HomeTabPager.isStartRecord && !HomeTabPager.isVerticalRecord) {
			btn_hengstart.setVisibility(View.VISIBLE);
			btn_shustart.setVisibility(View.VISIBLE);
			stopLayout.setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				btn_pause.setVisibility(View.GONE);
			}
		}

		// Posts startScreen with false (btn_shustart posts true) for a subscriber to begin
		// recording, then removes this window and shows the small one.
		btn_hengstart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setClass(DemoApplication.sharedApplication, MainActivity.class);
				EventBus.getDefault().post(new MessageEvent("startScreen",false));
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.smallWindowVisible();
			}
		});

		btn_shustart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setClass(DemoApplication.sharedApplication, MainActivity.class);
				EventBus.getDefault().post(new MessageEvent("startScreen",true));
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.smallWindowVisible();
			}
		});

		// Stop sequence: two TCAgent events and a save-path toast, then CamerViewService is
		// stopped only if isCamerView is set, ScreenRecordService is stopped in every case,
		// MainActivity is brought up, and the windows are swapped before isStartRecord is cleared.
		stopLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TCAgent.onEvent(context, "停止录屏-悬浮窗");
						TCAgent.onEvent(FloatWindowBigView.this.getContext(), "停止录屏");
						ToastUtils.showToast(context,context.getString(R.string.save_path));
						boolean isZhubo = context
								.getSharedPreferences("config", Context.MODE_PRIVATE)
								.getBoolean("isCamerView",false);
						if(isZhubo){
							Intent intent = new Intent(context, CamerViewService.class);
							context.stopService(intent);
						}
						Intent intent = new Intent(context,
								ScreenRecordService.class);
						context.stopService(intent);

						Intent mainIntent = new Intent();
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mainIntent.setClass(
								DemoApplication.sharedApplication,
								MainActivity.class);
						context.startActivity(mainIntent);

						MyWindowManager.smallWindowVisible();
						MyWindowManager.removeBigWindow(DemoApplication.sharedApplication);
						// Cleared so that the next big window built reads it in the constructor
						// and shows the start buttons again.
						HomeTabPager.isStartRecord=false;

						ZhugeIoEvent.getInstance().startEvent("2");
						// The small window may not exist; when it does, its timer text is reset to
						// 00:00.
						if(null!=MyWindowManager.smallWindow){
							MyWindowManager.smallWindow.tv_time.setText("00:00");
						}

						// Lets other EventBus subscribers react to the stop after the services
						// have been asked to stop.
						EventBus.getDefault().post(new MessageEvent("stopServiceReceiver"));
					}
				});


		// Any mediaType other than START or PAUSE leaves the label and icon from the layout.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			if(ScreenRecordService.mediaType== ScreenRecordService.MediaType.START){
				pauseText.setText("暂停录制");
				pauseImage.setImageResource(R.drawable.ic_pause);
			}else if(ScreenRecordService.mediaType== ScreenRecordService.MediaType.PAUSE){
				pauseText.setText("继续录制");
				pauseImage.setImageResource(R.drawable.ic_continue);
			}
		}
		// START posts pauseScreen with true and PAUSE posts it with false, so the flag means pause
		// rather than resume; in any other state nothing is posted, but the window still closes.
		btn_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ScreenRecordService.mediaType== ScreenRecordService.MediaType.START){
					EventBus.getDefault().post(new MessageEvent("pauseScreen",true));
				}else if(ScreenRecordService.mediaType== ScreenRecordService.MediaType.PAUSE){
					EventBus.getDefault().post(new MessageEvent("pauseScreen",false));
				}
				MyWindowManager.removeBigWindow(context);
				MyWindowManager.smallWindowVisible();
			}
		});

		// Opens MainActivity from this view's context, and NEW_TASK lets that start work when the
		// context is not an Activity.
		btn_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setClass(context, MainActivity.class);
				context.startActivity(intent);
				MyWindowManager.smallWindowVisible();
				MyWindowManager.removeBigWindow(context);
			}
		});

		// Toggles the camera overlay: it flips the isCamerView preference, commits it
		// synchronously, swaps the icon, and starts or stops CamerViewService.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp=DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
				boolean isCamerView= sp.getBoolean("isCamerView",false);
				if(!isCamerView){

					ig_camer.setImageResource(R.drawable.stopcamer);
					// The flag is saved as true before the permission check, so it stays true even
					// when only the settings screen opens and the service is not started.
					sp.edit().putBoolean("isCamerView",true).commit();
					Log.d("SettingTabPager","Switch,"+"开启");
					// From M the overlay permission must be granted at runtime, and without it the
					// user is sent to the system screen that grants it.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
						if(Settings.canDrawOverlays(context.getApplicationContext())) { //已经开启
							Intent intent = new Intent(context, CamerViewService.class);
							context.startService(intent);
						}else{  //没有权限
							Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(in);
						}
					}else{  //不是动态权限版本
						Intent intent = new Intent(context, CamerViewService.class);
						context.startService(intent);
					}
				}else{

					ig_camer.setImageResource(R.drawable.camer);
					sp.edit().putBoolean("isCamerView",false).commit();
					Intent intent = new Intent(context, CamerViewService.class);
					context.stopService(intent);
					Log.d("SettingTabPager","Switch,"+"关闭");
				}
			}
		});
	}

	/**
	 * 有没有进入桌面
	 * **/
	private boolean isHome() {
		// Asks for just the most recent running task and checks whether the package of its top
		// activity is one of the launcher packages from getHomes.
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		// Collects the package name of every activity that handles MAIN with CATEGORY_HOME; a
		// package with several such activities appears more than once.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

}
