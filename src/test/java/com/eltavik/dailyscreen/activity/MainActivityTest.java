/*
 * Tests MainActivity's tab bar, home tab, recording start and stop, floating window, first-run
 * guide and back-button flow under Robolectric. Static flags on HomeTabPager, WindowUtils and
 * ServiceUtils outlive any one activity. setUp resets them, and tearDown removes the floating
 * windows and takes every launched controller through pause, stop and destroy. launch() records
 * each controller in started so that teardown can reach it. startRecording drives the whole start
 * path: permissions, the start tap, the screen-capture consent result, the 3 s countdown popup and
 * the ScreenRecordService start intent.
 */
package com.eltavik.dailyscreen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.systemui.mediaprojection.ScreenCaptureConsent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.WindowUtils;
import com.eltavik.dailyscreen.views.PopupWindowFeedback;
import com.eltavik.dailyscreen.xuanfuchuang.FloatWindowBigView;
import com.eltavik.dailyscreen.xuanfuchuang.FloatWindowService;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // The tip was tapped before: its endless bounce would move the test clock on every idle.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("guideClick", true).commit();
        // StatFs on external storage then reports 1 << 20 (1,048,576) total, free and available
        // blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        HomeTabPager.isStartRecord = false;
        // startRecording checks the service's isVerticalRecord extra against this true value.
        HomeTabPager.isVerticalRecord = true;
        WindowUtils.isShow = false;
        ServiceUtils.isFinish = false;
        ServiceUtils.fileStrs = null;
    }

    @After
    public void tearDown() {
        // The small and big floating windows are held statically in MyWindowManager, so they are
        // removed here rather than with the activity.
        MyWindowManager.removeBigWindow(app);
        MyWindowManager.removeSmallWindow(app);
        // Unregisters the tabs from the shared EventBus.
        for (ActivityController<MainActivity> c : started) {
            c.pause().stop().destroy();
        }
        HomeTabPager.isStartRecord = false;
        WindowUtils.isShow = false;
    }

    private MainActivity launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void fourTabsAndATapChangesThePage() {
        MainActivity a = launch();
        // There are four tabs. Selection must follow both a tab click and a direct pager change.
        assertEquals(4, a.mTabbar.getChildCount());
        assertEquals("设置", ((TextView) a.mTabbar.getChildAt(2)).getText().toString());
        a.mTabbar.getChildAt(2).performClick();
        assertEquals(2, a.mPager.getCurrentItem());
        a.mPager.setCurrentItem(3);
        assertTrue(a.mTabbar.getChildAt(3).isSelected());
    }

    /**
     * Looks for the home tab among the support fragments, failing the test if none is there.
     */
    private static HomeTabPager home(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabPager) {
                return (HomeTabPager) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    @Test
    public void homeTabsViewMadeAgainForTheSameTab() {
        MainActivity a = launch();
        HomeTabPager home = home(a);
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and attaching destroys and rebuilds the fragment's view, and the rebuilt view
        // must still contain home_start.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        assertNotNull(home.getView().findViewById(R.id.home_start));
    }

    /** Start with permissions granted and the capture consent: countdown, then the service. */
    private MainActivity startRecording(boolean sound) {
        // All four permissions are granted, so the start tap goes straight to the capture consent
        // request.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity a = launch();
        if (!sound)
            a.findViewById(R.id.cb_audio_switcher).performClick();
        a.findViewById(R.id.home_start).performClick();
        // The start tap asks the platform's screen-capture consent screen for a result. The test
        // answers with a granted consent, as if the user had approved.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.systemui", capture.intent.getComponent().getPackageName());
        Intent consent = ScreenCaptureConsent.granted();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, consent);
        // The countdown opens at "3" with no service started yet. 3600 ms covers the three seconds
        // plus slack, after which the popup must be closed and the service intent sent.
        PopupWindow countDown = shadowOf(app).getLatestPopupWindow();
        assertTrue(countDown.isShowing());
        assertEquals("3", ((TextView) countDown.getContentView().findViewById(R.id.tv_count_down)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertFalse(countDown.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        // The service must receive the very Intent instance the consent returned.
        assertSame(consent, service.getParcelableExtra("data"));
        // The default is !sound, so a missing audio extra fails the check instead of passing by
        // chance.
        assertEquals(sound, service.getBooleanExtra("audio", !sound));
        assertTrue(service.getBooleanExtra("isVerticalRecord", false));
        assertEquals(ScreenSizeUtils.screenWidth, service.getIntExtra("width", 0));
        assertEquals(ScreenSizeUtils.screenHeight, service.getIntExtra("height", 0));
        assertEquals(app.getResources().getDisplayMetrics().densityDpi, service.getIntExtra("density", 0));
        assertTrue(a.isFetchFile);
        // 模拟回到桌面
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        return a;
    }

    @Test
    public void startCountsDownAndRecordsThenStopShowsMyVideos() {
        MainActivity a = startRecording(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_stop).getVisibility());
        a.findViewById(R.id.home_stop).performClick();
        // Stop must stop ScreenRecordService, switch to tab 1 and bring the start button back.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, a.mPager.getCurrentItem());
        assertTrue(a.mTabbar.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_start).getVisibility());
    }

    @Test
    public void soundBoxOffRecordsWithoutTheMicAndStaysOff() {
        startRecording(false);
        // A fresh launch must show the checkbox still off, with its matching tip text.
        MainActivity again = launch();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_audio_switcher)).isChecked());
        assertEquals("声音录制已关闭,点击开启", ((TextView) again.findViewById(R.id.tv_audio_tips)).getText().toString());
    }

    @Test
    public void refusedAudioStartsNothing() {
        // RECORD_AUDIO is left out so the start tap has to request it.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity a = launch();
        a.findViewById(R.id.home_start).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is passed straight to onRequestPermissionsResult using the request code
        // Robolectric recorded.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.no_permission_cannt_record), ShadowToast.getTextOfLatestToast());
        // Only the permission request went out, no capture consent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void floatingWindowStopEndsTheRecording() {
        // Overlay drawing is allowed, so the floating-window toggle starts FloatWindowService and
        // adds the small window.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = launch();
        a.findViewById(R.id.tv_xuanfuchuang).performClick();
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(MyWindowManager.smallWindow);
        assertEquals(a.getString(R.string.guanbixuanfu), ((TextView) a.findViewById(R.id.xuanfuchuangText)).getText().toString());
        // With the flag set by hand, tapping the small window hides it and opens the big window
        // with its stop control visible.
        HomeTabPager.isStartRecord = true;
        MyWindowManager.smallWindow.performClick();
        assertEquals(View.GONE, MyWindowManager.smallWindow.getVisibility());
        // The big window is taken as the last view added through the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        View big = windows.get(windows.size() - 1);
        assertTrue(big instanceof FloatWindowBigView);
        View stop = big.findViewById(R.id.stopLayout);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Stop must stop the recording service, clear the flag, show the small window again and
        // detach the big one.
        stop.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(HomeTabPager.isStartRecord);
        assertEquals(View.VISIBLE, MyWindowManager.smallWindow.getVisibility());
        assertNull(big.getParent());
        // "stopServiceReceiver" reaches the home tab, which shows My videos.
        assertEquals(1, a.mPager.getCurrentItem());
    }

    @Test
    public void guideShowsOnce() {
        // Before the guide appears, the decor view holds only its content. The guide overlay is
        // added as a second child within 400 ms, and a tap removes it. A second launch does not
        // add it again.
        ViewGroup decor = (ViewGroup) launch().getWindow().getDecorView();
        assertEquals(1, decor.getChildCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, decor.getChildCount());
        // A tap closes it.
        View mask = decor.getChildAt(1);
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, decor.getChildCount());
        decor = (ViewGroup) launch().getWindow().getDecorView();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, decor.getChildCount());
    }

    @Test
    public void backAsksForARatingThenToLeave() {
        MainActivity a = launch();
        a.onBackPressed();
        PopupWindow feedback = shadowOf(app).getLatestPopupWindow();
        assertTrue(feedback instanceof PopupWindowFeedback);
        assertTrue(feedback.isShowing());
        feedback.getContentView().findViewById(R.id.btn_commit).performClick();
        assertFalse(feedback.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertSame(feedback, shadowOf(app).getLatestPopupWindow());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(a.isFinishing());
    }
}
