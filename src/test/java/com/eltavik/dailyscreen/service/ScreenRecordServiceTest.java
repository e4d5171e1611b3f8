/*
 * Starts the recording service with the extras a consented request carries, then reads the
 * MediaRecorder's shadow, preferences, ServiceUtils statics and EventBus. This checks how the
 * settings shape the recorder and where the finished file goes. The static fields
 * ServiceUtils.isFinish, ServiceUtils.fileStrs and ScreenRecordService.mediaType carry state out
 * of the service, and setUp clears the first two. Each test ends by destroying the service, which
 * is when the file is handed on.
 */
package com.eltavik.dailyscreen.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.android.systemui.mediaprojection.ScreenCaptureConsent;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.utils.ServiceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset so that assertions on these statics see only what this test's service wrote.
        ServiceUtils.isFinish = false;
        ServiceUtils.fileStrs = null;
    }

    /** The intent HomeTabPager.record() builds after the user's consent. */
    private ServiceController<ScreenRecordService> start(boolean audio, boolean vertical) {
        Intent intent = new Intent(app, ScreenRecordService.class);
        intent.putExtra("code", Activity.RESULT_OK);
        intent.putExtra("data", ScreenCaptureConsent.granted());
        intent.putExtra("audio", audio);
        intent.putExtra("width", 720);
        intent.putExtra("height", 1280);
        intent.putExtra("density", 320);
        intent.putExtra("isVerticalRecord", vertical);
        // The recorder is read only after both create and a start command with start id 1 have
        // run.
        return Robolectric.buildService(ScreenRecordService.class, intent).create().startCommand(0, 1);
    }

    private ShadowMediaRecorder recorder(ScreenRecordService service) {
        // Reaches the private mediaRecorder field by reflection and wraps it in its shadow.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms, running any delayed task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void recordsTheScreenWithTheChosenSettings() {
        Preferences.getSharedPreference().putValue("bitRate", 8f);
        Preferences.getSharedPreference().putValue("fpsRate", 30);
        Preferences.getSharedPreference().putValue("shake", true);
        ServiceController<ScreenRecordService> controller = start(true, false);
        ScreenRecordService service = controller.get();
        ShadowMediaRecorder recorder = recorder(service);

        assertEquals("com.eltavik.dailyscreen.service.ScreenRecordService",
                shadowOf(service).getLastForegroundNotification().getChannelId());
        // The intent gave width 720 and height 1280; with isVerticalRecord false, the recorder
        // gets them swapped.
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        // The stored 8 is in Mbps: 8 × 1048576 = 8388608 bits per second.
        assertEquals(8 * 1048576, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        // audio true selects the microphone as the source.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String path = recorder.getOutputPath();
        // The file goes into DCIM/Camera on external storage, and its path is kept in
        // screenRecordPath while recording.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath(),
                new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
        assertEquals(path, Preferences.getSharedPreference().getValue("screenRecordPath", ""));
        assertEquals(ScreenRecordService.MediaType.START, ScreenRecordService.mediaType);
        // shake true makes the service vibrate on start.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        controller.destroy();
    }

    @Test
    public void pauseAndStopHandTheFileToALaterListOnce() {
        ServiceController<ScreenRecordService> controller = start(true, true);
        String path = recorder(controller.get()).getOutputPath();
        idle(3000);
        EventBus.getDefault().post(new MessageEvent("pauseScreen", true));
        assertEquals(ScreenRecordService.MediaType.PAUSE, ScreenRecordService.mediaType);
        idle(5000);
        EventBus.getDefault().post(new MessageEvent("pauseScreen", false));
        assertEquals(ScreenRecordService.MediaType.START, ScreenRecordService.mediaType);
        idle(2000);
        controller.destroy();

        // Stopping sets the stored path back to the empty string.
        assertEquals("", Preferences.getSharedPreference().getValue("screenRecordPath", "x"));
        assertTrue(ServiceUtils.isFinish);
        // With no subscriber registered, the file is parked for a list shown later as {path, file
        // name without .mp4, duration in ms}. The duration is 3000 + 2000 = 5000 recorded ms, with
        // the 5000 paused ms left out.
        assertArrayEquals(new String[]{path, new File(path).getName().replace(".mp4", ""), "5000"},
                ServiceUtils.fileStrs);
        // mediaType is null once the service has stopped.
        assertNull(ScreenRecordService.mediaType);
    }

    /**
     * Stands in for a video list that is showing, keeping the files array of each updateVideo
     * event.
     */
    public static class ListTab {
        final List<String[]> files = new ArrayList<>();

        @Subscribe
        public void Event(MessageEvent event) {
            if (event.getMessage().equals("updateVideo")) {
                files.add(event.getFiles());
            }
        }
    }

    @Test
    public void stopHandsTheFileToAShowingListByEventOnly() {
        ListTab tab = new ListTab();
        // Unregistered in finally because the default EventBus is shared across the process and
        // would otherwise keep delivering to this tab in later tests.
        EventBus.getDefault().register(tab);
        try {
            ServiceController<ScreenRecordService> controller = start(false, true);
            String path = recorder(controller.get()).getOutputPath();
            controller.destroy();
            // Exactly one event carries the path at index 0, and fileStrs stays null, so with a
            // subscriber present the file is not also parked.
            assertEquals(1, tab.files.size());
            assertEquals(path, tab.files.get(0)[0]);
            assertNull(ServiceUtils.fileStrs);
        } finally {
            EventBus.getDefault().unregister(tab);
        }
    }

    @Test
    public void autoBitRateFollowsDefinition() {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("definition", 1).commit();
        ServiceController<ScreenRecordService> controller = start(false, true);
        ShadowMediaRecorder recorder = recorder(controller.get());
        // No fixed bit rate is stored here, so the rate is width × definition × height: 720 × 1 ×
        // 1280 = 921600.
        assertEquals(720 * 1 * 1280, recorder.getVideoEncodingBitRate());
        assertEquals(720, recorder.getVideoWidth());
        controller.destroy();
    }
}
