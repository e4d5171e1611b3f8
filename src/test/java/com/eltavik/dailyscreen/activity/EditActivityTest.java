/*
 * Tests EditActivity on a 20 s generated video, covering trimming with the range bar, the
 * minimum-length refusal, saving an unchanged copy, frame thumbnails, the cancel dialog and the
 * time label during playback. Every MessageEvent is appended to events, which the polling
 * conditions read while posts can add to it. The copy-on-write list keeps those reads and writes
 * from clashing. start() depends on setUp having written the video, and drag() maps times on that
 * 20 s video to x positions on the range bar. Results are checked in FileUtil's app directory, the
 * "temp" disk cache and the VideolistBean table of the app's database.
 */
package com.eltavik.dailyscreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.dailyscreen.MessageEvent;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;
import android.support.v7.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    private File video;
    private EditActivity activity;

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        video = TestMedia.video(new File(folder.getRoot(), "source.mp4"), 20);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("fileUrl", video.getPath());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** Drags a thumb of the range bar from one time of the 20 s video to another. */
    private void drag(long fromMs, long toMs) {
        RangeSeekBarView bar = (RangeSeekBarView) activity.findViewById(R.id.timeLineBar);
        float density = activity.getResources().getDisplayMetrics().density;
        // The margin is 6 dp rounded to whole pixels. It is taken off both ends of the screen
        // width to give the bar's usable length.
        int margin = (int) (6 * density + 0.5f);
        float range = activity.getResources().getDisplayMetrics().widthPixels - 2 * margin;
        // x = 6 dp + time / 20000 × range. For example, with density 1 and a 1000 px range, 2000
        // ms maps to 6 + 100 = 106 px.
        float from = 6 * density + fromMs * range / 20000, to = 6 * density + toMs * range / 20000;
        // Down, move and up all share one timestamp as both down time and event time.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /**
     * listFiles returns null when the directory is missing, and that counts here as no saved
     * files.
     */
    private File[] appFiles() {
        File[] files = new File(FileUtil.getAppDir()).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void cutOfTwoToFourteenSecondsSavesATwelveSecondCopy() throws Exception {
        start();
        // The left thumb moves from 0 to 2 s and the right thumb from 20 s to 14 s, leaving a 12 s
        // range.
        drag(0, 2000);
        drag(20000, 14000);
        activity.findViewById(R.id.btn_cut).performClick();
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return !events.isEmpty();
            }
        }, 60000);

        // files holds the saved path, the base name and the duration in ms. The copy must sit in
        // the app directory under that name plus .mp4, and the name begins with a fixed prefix.
        String[] files = events.get(0).getFiles();
        assertEquals("updateVideo", events.get(0).getMessage());
        File saved = new File(files[0]);
        assertEquals(new File(FileUtil.getAppDir(), files[1] + ".mp4"), saved);
        assertTrue(files[1].startsWith("编辑完成"));
        assertEquals(12.0, TestMedia.duration(saved), 0.5);
        // The reported duration may differ from 12000 by up to 50 ms; the file's measured duration
        // by up to 0.5 s.
        assertEquals(12000, Long.parseLong(files[2]), 50);
        assertTrue(activity.isFinishing());

        // The database is named after the package plus .db. Its single VideolistBean row must
        // point to the trimmed file in the temp cache, and that file must be the same size as the
        // copy that was sent.
        SQLiteDatabase db = activity.openOrCreateDatabase(activity.getPackageName() + ".db", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery("SELECT filepath, filename FROM VideolistBean", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        File trimmed = new File(row.getString(0));
        assertEquals(row.getString(1) + ".mp4", trimmed.getName());
        assertEquals(FileUtil.getDiskCacheDir(activity, "temp"), trimmed.getParent());
        assertEquals(trimmed.length(), saved.length());
        row.close();
        db.close();
    }

    @Test
    public void rangeOfEightSecondsIsRefusedWithAToast() throws Exception {
        start();
        drag(0, 2000);
        // 2 s to 10 s is only 8 s, so the cut is refused. No ffmpeg run, no temp file, no app file
        // and no event may follow.
        drag(20000, 10000);
        activity.findViewById(R.id.btn_cut).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("剪辑时长不少于10秒", ShadowToast.getTextOfLatestToast());
        assertFalse(FFmpeg.getInstance(activity).isFFmpegCommandRunning());
        assertEquals(0, new File(FileUtil.getDiskCacheDir(activity, "temp")).list().length);
        assertEquals(0, appFiles().length);
        assertTrue(events.isEmpty());
    }

    @Test
    public void finishSavesACopyOfTheSource() throws Exception {
        start();
        // With no drag at all, the finish button saves a copy the same size as the source.
        activity.findViewById(R.id.finishBtn).performClick();
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return !events.isEmpty();
            }
        }, 20000);

        File[] saved = appFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), events.get(0).getFiles()[0]);
        assertEquals(video.length(), saved[0].length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstFrameThumbnailsArriveInTheList() throws Exception {
        // The shadow retriever returns these bitmaps for the source path at every 2 s, with times
        // given in microseconds. That gives 10 frames across the 20 s video.
        DataSource source = DataSource.toDataSource(video.getPath());
        for (int i = 0; i < 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(source, i * 2000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_thumb_listview);
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 10;
            }
        }, 20000);
        // The list is measured and laid out by hand so it creates child views that can be
        // inspected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 50);

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.thumb);
        Bitmap thumb = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // A thumbnail is a tenth of the screen width less 12 px, in integer division. For example,
        // a 480 px screen gives (480 − 12) / 10 = 46.
        assertEquals((width - 12) / 10, thumb.getWidth());
    }

    @Test
    public void cancelAsksBeforeLeavingWithoutSaving() throws Exception {
        start();
        // The first click only opens a confirmation dialog. Confirming with tv_queding must finish
        // the activity without writing to the app directory.
        activity.findViewById(R.id.cancelBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.tv_queding).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(0, appFiles().length);
    }

    @Test
    public void movingTheStartWhilePlayingLeavesTheTimeAtTheNewStart() throws Exception {
        start();
        // Two seconds of looper time let playback start before the start thumb is moved to 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.mVideoView.isPlaying());
        drag(0, 5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // 50 ms after the move, the current-time label must read 00:00.
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.tv_dangqianteme)).getText().toString());
    }
}
