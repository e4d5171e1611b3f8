/*
 * Tests PeiyinVideoActivity, which puts a picked audio track over a recorded video. The tests
 * cover picking through SelectMusicActivity, trimming and looping the track in a dialog, mixing,
 * music carrying on after a pause, a failing stage and an unreadable track. setUp registers a
 * MediaProvider, writes a 12 s video and a 5 s tone to external storage, and inserts the tone into
 * the audio media table so the picker lists it at position 0. Only the latest MessageEvent is kept
 * in event, and tests poll it for completion.
 */
package com.eltavik.dailyscreen.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;
import com.eltavik.dailyscreen.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeiyinVideoActivityTest {

    private File video, tone;
    private ActivityController<PeiyinVideoActivity> controller;
    /**
     * Null means no event has arrived; each new event replaces the last.
     */
    private MessageEvent event;

    @Subscribe
    public void onEvent(MessageEvent e) {
        event = e;
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM/Camera").mkdirs();
        new File(root, "Music").mkdirs();
        video = TestMedia.video(new File(root, "DCIM/Camera/rec.mp4"), 12);
        tone = TestMedia.tone(new File(root, "Music/tone.mp3"), 5);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, tone.getPath());
        // The duration is in milliseconds and matches the 5 s tone.
        row.put(MediaStore.Audio.Media.DURATION, 5000);
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private PeiyinVideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeiyinVideoActivity.class)
                .putExtra("videoPath", video.getPath()).putExtra("videoId", "1");
        controller = Robolectric.buildActivity(PeiyinVideoActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private PeiyinVideoActivity openWithTone() {
        PeiyinVideoActivity activity = open();
        pickTone(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startMixImage).getVisibility());
        return activity;
    }

    /** Picks the tone in SelectMusicActivity, as a user would. */
    private void pickTone(PeiyinVideoActivity activity) {
        activity.findViewById(R.id.addMusic).performClick();
        // The music button starts SelectMusicActivity for a result. The picker is built from that
        // same intent, so it sees the same extras.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, pick.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.musicRecycler);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addMusicLayout).performClick();
        assertTrue(select.isFinishing());
        // The picker's result code and data are delivered back to the activity by hand.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void dubsTheChosenRangeLoopedOverTheVideo() throws Exception {
        PeiyinVideoActivity activity = openWithTone();
        // With a track already chosen, the music button opens the range dialog instead of the
        // picker.
        activity.findViewById(R.id.addMusic).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.thumbnailView);
        // The track is the width less dp20 + dp3; a fifth of it is one second of the tone.
        float second = (bar.getWidth() - (int) activity.getResources().getDimension(R.dimen.dp20)
                - (int) activity.getResources().getDimension(R.dimen.dp3)) / 5f;
        // The left border moves in one second and the right border back one second, leaving 1–4 s,
        // a 3 s clip. Looping is on, so the clip is repeated to the video's 12 s.
        drag(bar, 5, 5 + second);
        drag(bar, bar.getWidth() - 5, bar.getWidth() - 5 - second);
        assertTrue(((SwitchCompat) dialog.findViewById(R.id.loopingSwitch)).isChecked());
        dialog.findViewById(R.id.defineBtn).performClick();

        activity.findViewById(R.id.startMixImage).performClick();
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return event != null;
            }
        }, 60000);

        String cache = FileUtils.getDiskCacheDir(activity) + "/VideoMixAudio/";
        // Each audio stage leaves a file in VideoMixAudio under the disk cache. audioClip.mp3 is
        // the 3 s cut and audioTime.mp3 is that cut looped to 12 s, each within 0.2 s.
        assertEquals(3.0, TestMedia.duration(new File(cache + "audioClip.mp3")), 0.2);
        assertEquals(12.0, TestMedia.duration(new File(cache + "audioTime.mp3")), 0.2);
        assertEquals("updateVideo", event.getMessage());
        String[] files = event.getFiles();
        // The result goes next to the source video, named as a fixed prefix plus a digit
        // timestamp, and is reported as 12000 ms long.
        assertEquals(new File(video.getParentFile(), files[1] + ".mp4").getPath(), files[0]);
        assertTrue(files[1].matches("配音\\d{8}_\\d{6}"));
        assertEquals("12000", files[2]);
        File out = new File(files[0]);
        List<String> streams = TestMedia.streams(out);
        // The output must hold both a video and an audio stream.
        assertTrue(streams.contains("video") && streams.contains("audio"));
        assertEquals(12.0, TestMedia.duration(out), 0.3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicAndTheBarGoOnWhenTheScreenReturns() throws Exception {
        PeiyinVideoActivity activity = openWithTone();
        activity.findViewById(R.id.playImage).performClick();
        // The music player is read from the private field mediaPlayer.
        MediaPlayer music = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(music.isPlaying());
        // Pausing and resuming the screen must leave the music playing.
        controller.pause().resume();
        assertTrue(music.isPlaying());

        final SeekBar bar = activity.findViewById(R.id.playSeekBar);
        final int before = bar.getProgress();
        // After two seconds of looper time, up to 3 s of polling follow for the seek bar to move
        // at least 2000 ahead of where it started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return bar.getProgress() >= before + 2000;
            }
        }, 3000);
    }

    @Test
    public void failingStageDismissesTheProgressAndSaysWhy() throws Exception {
        PeiyinVideoActivity activity = openWithTone();
        // The tone is overwritten with text after being picked, so a later mixing stage fails. The
        // expected toast names that stage, the progress dialog must close, and no event or finish
        // may follow.
        FileWriter junk = new FileWriter(tone);
        junk.write("not audio");
        junk.close();
        activity.findViewById(R.id.startMixImage).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 60000);
        assertEquals("跳转音频时长失败", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertNull(event);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedTrackSendsTheMusicButtonBackToThePicker() throws Exception {
        // What the device's player does with a file it cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone.getPath()), new IOException("unreadable"));
        // Picking the track the player rejects must toast that the audio is invalid and leave no
        // track chosen. The next music tap therefore opens the picker again.
        PeiyinVideoActivity activity = open();
        pickTone(activity);
        assertEquals("无效的音频", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.addMusic).performClick();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectMusicActivity.class.getName(), again.getComponent().getClassName());
    }
}
