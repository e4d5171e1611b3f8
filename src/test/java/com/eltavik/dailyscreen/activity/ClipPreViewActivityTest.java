/*
 * Runs ClipPreViewActivity under Robolectric on generated videos and moves the main looper by hand
 * to check how its player uses the start and end times passed as intent extras. One test plays the
 * 2–5 s window of a 12 s video and expects playback to stop and rewind at the window's end. The
 * other passes no end time and expects a 3 s file to start playing.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClipPreViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void previewStopsAtRangeEndAndRewindsToItsStart() throws Exception {
        // Times are in milliseconds, so the preview window is 3000 ms long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPreViewActivity.class)
                .putExtra("videoPath", TestMedia.video(tmp.newFile("rec.mp4"), 12).getPath())
                .putExtra("videoStartTime", 2000)
                .putExtra("videoEndTime", 5000);
        ClipPreViewActivity activity = Robolectric.buildActivity(ClipPreViewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        final PLVideoTextureView player = activity.findViewById(R.id.videoPlayView);
        assertTrue(player.isPlaying());
        // The position may be up to 100 ms either side of the 2000 ms start.
        assertEquals(2000, player.getCurrentPosition(), 100);

        // 3300 ms is the 3000 ms window plus 300 ms slack. The poll then allows up to 5000 ms for
        // the player to be paused and back at 2000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3300));
        TestMedia.idleUntil(() -> !player.isPlaying() && player.getCurrentPosition() == 2000, 5000);
    }

    @Test
    public void withoutAnEndTimeTheWholeVideoPlays() throws Exception {
        // No videoEndTime extra is set, so the activity has to take the whole length itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPreViewActivity.class)
                .putExtra("videoPath", TestMedia.video(tmp.newFile("rec.mp4"), 3).getPath());
        ClipPreViewActivity activity = Robolectric.buildActivity(ClipPreViewActivity.class, intent).setup().get();
        // The poll that onResume starts runs before the player is prepared.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(((PLVideoTextureView) activity.findViewById(R.id.videoPlayView)).isPlaying());
    }
}
