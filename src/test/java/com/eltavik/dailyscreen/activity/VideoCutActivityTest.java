/*
 * Checks that the cutting screen plays the video whose path arrives in the fileUrl extra, and that
 * taking the screen through its whole lifecycle stops the player.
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsTheFileItIsGiven() throws Exception {
        File video = TestMedia.video(new File(folder.getRoot(), "v.mp4"), 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("fileUrl", video.getPath());
        ActivityController<VideoCutActivity> controller = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        // Runs the start work the activity posted during setup before isPlaying is checked.
        shadowOf(getMainLooper()).idle();
        PLVideoTextureView player = controller.get().findViewById(R.id.video_loader);
        assertTrue(player.isPlaying());

        // Leaving the screen stops the player.
        controller.pause().stop().destroy();
        // The player is checked only after pause, stop and destroy have all run, so the test does
        // not fix which of those steps stops it.
        assertFalse(player.isPlaying());
    }
}
