/*
 * Tests ClipVideoActivity end to end on a generated file. The test opens the activity, drags the
 * two borders of the thumbnail strip with synthetic touches, taps the clip button and waits until
 * ffmpeg is done. The test object is registered on the default EventBus before any activity opens.
 * Each "updateVideo" event's file array goes into updates, and the assertions read the reported
 * path, name and duration from it. tearDown unregisters, so a later test's events never reach this
 * instance's list.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClipVideoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each entry is one event's file array, read below as output path, base name and duration in
     * ms.
     */
    private final List<String[]> updates = new ArrayList<>();
    private File camera;

    @Subscribe
    public void onEvent(MessageEvent event) {
        if ("updateVideo".equals(event.getMessage())) {
            updates.add(event.getFiles());
        }
    }

    @Before
    public void setUp() {
        // HomeTabPager sets this from the display at run time.
        ScreenSizeUtils.width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Created before the activity opens so the cut has a directory to write into. It also
        // makes camera.list() in the failure test return an array rather than null.
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ClipVideoActivity open(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                .putExtra("videoPath", video.getPath());
        ClipVideoActivity activity = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * One down, move and up gesture along x at y = 5, with event times 0, 10 and 20 ms.
     */
    private static void drag(View view, float from, float to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 5, 0));
    }

    @Test
    public void cutsTheChosenRangeIntoCameraAndCloses() throws Exception {
        final ClipVideoActivity activity = open(TestMedia.video(tmp.newFile("rec.mp4"), 12));
        // The 12 s video is expected to fill the strip with 15 thumbnails.
        assertEquals(15, ((ViewGroup) activity.findViewById(R.id.ll_thumbnail)).getChildCount());
        View strip = activity.findViewById(R.id.thumbnailView);
        // handle is the width of each border handle. The usable track leaves out both handles and
        // a dp3 gap, and starting at handle / 2 grabs a border by its middle.
        float handle = activity.getResources().getDimension(R.dimen.dp10);
        float track = strip.getWidth() - 2 * handle - activity.getResources().getDimension(R.dimen.dp3);
        // Left border a quarter in (3 s of 12), right border a third back (8 s).
        drag(strip, handle / 2, handle / 2 + track / 4);
        drag(strip, strip.getWidth() - handle / 2, strip.getWidth() - handle / 2 - track / 3);

        activity.findViewById(R.id.startClipText).performClick();
        // The activity closing is the sign that the cut has finished; the wait is bounded at 20 s.
        TestMedia.idleUntil(activity::isFinishing, 20000);

        // Exactly one update event is expected, not one per border move.
        assertEquals(1, updates.size());
        String[] files = updates.get(0);
        // The name is a fixed prefix, then eight digits, an underscore and six digits. The path
        // must be that name plus .mp4 inside camera.
        assertTrue(files[1], files[1].matches("剪辑视频\\d{8}_\\d{6}"));
        assertEquals(new File(camera, files[1] + ".mp4").getPath(), files[0]);
        // 8 s minus 3 s gives the 5000 ms the event reports. The file's own duration may differ
        // from 5 s by up to 0.6 s.
        assertEquals("5000", files[2]);
        File out = new File(files[0]);
        assertEquals(5.0, TestMedia.duration(out), 0.6);
        assertTrue(TestMedia.streams(out).contains("video"));
    }

    @Test
    public void failedCutDeletesItsOutputAndStays() throws Exception {
        // ffmpeg creates the .mp4, then cannot put WMA audio into it and exits 1, leaving it empty.
        final ClipVideoActivity activity = open(TestMedia.tone(tmp.newFile("rec.wma"), 12));
        activity.findViewById(R.id.startClipText).performClick();
        // Met once ffmpeg has ended and the onFailure it posts has removed the file.
        TestMedia.idleUntil(() -> !FFmpeg.getInstance(activity).isFFmpegCommandRunning()
                && camera.list().length == 0, 20000);

        // A failed cut must send no event, keep the activity open and dismiss the loading popup.
        assertTrue(updates.isEmpty());
        assertFalse(activity.isFinishing());
        assertFalse(activity.popLoad.isShowing());
    }
}
