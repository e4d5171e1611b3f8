/*
 * Tests the settings page fragment hosted in a bare AppCompatActivity. Each choice made in a
 * dialog or switch is stored in Preferences and shown as status text. The storage line estimates
 * recordable time from free space on the data partition and the bit rate, and rows start the
 * feedback, rating, help and other pages. setUp gives StatFs's shadow the machine's real free
 * space and sets the screen size statics, which tearDown zeroes again; show must be called before
 * any view lookup.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.HelpActivity;
import com.eltavik.dailyscreen.activity.TouchActivity;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTabPagerTest {

    private AppCompatActivity host;
    private SettingTabPager pager;
    private long free;

    @Before
    public void setUp() {
        // The machine's free space, handed to StatFs's shadow for the data partition the page measures.
        long blocks = Math.min(Integer.MAX_VALUE, new File(System.getProperty("java.io.tmpdir")).getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        // The counts passed here are ints, which is why the block count was capped at
        // Integer.MAX_VALUE before the cast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) blocks, (int) blocks, (int) blocks);
        // Recomputed from the capped count so that expectations match what the page reads, not the
        // raw usable space.
        free = blocks * ShadowStatFs.BLOCK_SIZE;
        // HomeTabPager sets the recording size before this page shows.
        ScreenSizeUtils.screenWidth = 1080;
        ScreenSizeUtils.screenHeight = 1920;
    }

    @After
    public void tearDown() {
        // Zeroed so that the statics set for this page do not reach other tests.
        ScreenSizeUtils.screenWidth = 0;
        ScreenSizeUtils.screenHeight = 0;
    }

    private void show(boolean storage) {
        // Permission must be granted before the fragment is added; if granted later, the estimate
        // appears only after setUserVisibleHint(true).
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        pager = new SettingTabPager();
        // commitNow attaches the fragment synchronously, so its view exists when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
    }

    private View view(int id) {
        return pager.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Clicks the row, idles so its dialog is shown, then clicks the option inside the latest
     * dialog.
     */
    private void pick(int row, int option) {
        view(row).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /**
     * Builds the expected storage line from the free bytes, formatted for the host, and the
     * seconds passed through TimeUtil.secToHMS; callers compute seconds as free bits divided by
     * bits per second.
     */
    private String estimate(long seconds) {
        return "内部存储（剩余" + Formatter.formatFileSize(host, free) + "，可录制" + TimeUtil.secToHMS(seconds) + "）";
    }

    /**
     * Clicks the row and returns the intent it started, or null when nothing was started.
     */
    private Intent started(int row) {
        view(row).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void choosing8MbpsStoresItAndShowsTheRecordableTime() {
        show(true);
        pick(R.id.bitRateLayout, R.id.bitRate_8);
        assertEquals(8f, Preferences.getSharedPreference().getValue("bitRate", -1f), 0f);
        assertEquals("8 Mbps", text(R.id.codeStatusText));
        // 8 Mbps is 8388608 bits per second; with 1 GiB free, 8589934592 bits / 8388608 gives 1024
        // s.
        assertEquals(estimate(free * 8L / 8388608L), text(R.id.savePathStatusText));
    }

    @Test
    public void choosingAutoStoresMinusOneAndEstimatesFromTheScreenAndDefinition() {
        Preferences.getSharedPreference().putValue("bitRate", 8f);
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("definition", 5).commit();
        show(true);
        // A stored 8 shows as 8 Mbps when the page opens, before Auto is picked.
        assertEquals("8 Mbps", text(R.id.codeStatusText));
        pick(R.id.bitRateLayout, R.id.normalRadio);
        // Auto is stored as -1.
        assertEquals(-1f, Preferences.getSharedPreference().getValue("bitRate", 8f), 0f);
        assertEquals("自动（推荐）", text(R.id.codeStatusText));
        // Auto takes bits per second from screen size and definition: 1080 × 5 × 1920 = 10368000.
        assertEquals(estimate(free * 8L / (1080 * 5 * 1920)), text(R.id.savePathStatusText));
    }

    @Test
    public void withoutStorageTheEstimateWaitsUntilThePageIsShownWithPermission() {
        show(false);
        // Without storage permission, both storage lines show the permission prompt.
        assertEquals("请开启存储权限", text(R.id.savePathStatusText));
        assertEquals("请开启存储权限", text(R.id.savePathContentText));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Making the page visible again rereads the permission and fills in the estimate.
        pager.setUserVisibleHint(true);
        // No definition is stored in this test, and the expected rate uses 3: 1080 × 3 × 1920 =
        // 6220800 bits per second.
        assertEquals(estimate(free * 8L / (1080 * 3 * 1920)), text(R.id.savePathStatusText));
        assertTrue(text(R.id.savePathContentText).endsWith("DCIM/Camera"));
    }

    @Test
    public void countdownFpsAndSwitchesStoreTheChoice() {
        show(true);
        // The countdown shows 3 s before any choice is made.
        assertEquals("3 s", text(R.id.countdownText));
        pick(R.id.countdownLayout, R.id.countdown_5);
        assertEquals(5, (int) Preferences.getSharedPreference().getValue("countDownTime", 3));
        assertEquals("5 s", text(R.id.countdownText));

        pick(R.id.fpsLayout, R.id.fpsRate_60);
        assertEquals(60, (int) Preferences.getSharedPreference().getValue("fpsRate", -1));
        assertEquals("60 FPS", text(R.id.frameStatusText));

        // One click on the switch stores true and shows the enabled text.
        view(R.id.shakeSwitch).performClick();
        assertEquals(true, Preferences.getSharedPreference().getValue("shake", false));
        assertEquals("已启用", text(R.id.shakeContentText));
    }

    @Test
    public void feedbackRefusesEmptyContentAndMailsTheText() {
        show(true);
        Intent intent = started(R.id.questLayout);
        assertEquals(FeedbackInputActivity.class.getName(), intent.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(FeedbackInputActivity.class, intent).setup().get();

        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText("   ");
        // Content of spaces only counts as empty: a toast is shown and no mail is started.
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedbackContent)).setText("录制没有声音");
        ((EditText) feedback.findViewById(R.id.feedbackContact)).setText("12345");
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // A valid submit starts a SENDTO intent to the feedback address, with both content and
        // contact in the body.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("录制没有声音"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("12345"));
    }

    @Test
    public void ratingWithoutAnAppStoreLeavesThePageAsItIs() {
        show(true);
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // as on a device with no app store. The page must cope with that, starting nothing and
        // staying resumed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(started(R.id.scoreLayout));
        assertTrue(pager.isResumed());
    }

    @Test
    public void helpTouchSurveyAndAgreementOpenTheirPages() {
        show(true);
        // Rows and pages are paired by index.
        int[] rows = {R.id.helpLayout, R.id.touchLayout, R.id.wenjuanLayout, R.id.xieyiLayout};
        Class<?>[] pages = {HelpActivity.class, TouchActivity.class, WenJuanActivity.class, PrivacyPolicyWebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = started(rows[i]);
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), intent).setup().get();
            // Each page's back image must finish it.
            page.findViewById(R.id.backImage).performClick();
            assertTrue(page.isFinishing());
        }
        // The survey row's page loads a fixed survey address into its WebView.
        assertEquals("https://www.wenjuan.in/s/FfqUnaO/", shadowOf(
                (android.webkit.WebView) Robolectric.buildActivity(WenJuanActivity.class, started(R.id.wenjuanLayout))
                        .setup().get().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
