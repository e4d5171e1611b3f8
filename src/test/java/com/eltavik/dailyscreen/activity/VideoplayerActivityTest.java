/*
 * Two tests of the playback screen. One toggles the pause button and checks the player state
 * together with the navAD view. The other calls setlongTime for one file and checks that another
 * file's MediaStore row keeps its duration.
 */
package com.eltavik.dailyscreen.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.android.providers.media.MediaProvider;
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

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoplayerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pauseShowsTheAdAndPlayHidesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoplayerActivity.class)
                .putExtra("url", TestMedia.video(tmp.newFile("rec.mp4"), 12).getPath());
        VideoplayerActivity activity = Robolectric.buildActivity(VideoplayerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        PLVideoTextureView player = activity.findViewById(R.id.video_player);
        View ad = activity.findViewById(R.id.navAD);
        // The same button both pauses and resumes, so each click flips the state.
        View button = activity.findViewById(R.id.pauseImage);
        assertTrue(player.isPlaying());

        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, ad.getVisibility());

        button.performClick();
        assertTrue(player.isPlaying());
        // Resuming hides the ad with GONE, so it takes no space, rather than just making it
        // INVISIBLE.
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void setlongTimeWritesOnlyTheRowOfTheGivenFile() throws Exception {
        // Only this test registers the media provider, since it alone reads and writes MediaStore
        // rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File played = TestMedia.video(tmp.newFile("rec.mp4"), 1);
        // The other file is an empty temp file; both rows start with a duration of 1000.
        String other = tmp.newFile("other.mp4").getPath();
        for (String path : new String[]{played.getPath(), other}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DATA, path);
            row.put(MediaStore.Video.Media.DURATION, 1000);
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoplayerActivity.class)
                .putExtra("url", played.getPath());
        // setlongTime is called directly with the played path once setup has finished.
        Robolectric.buildActivity(VideoplayerActivity.class, intent).setup().get().setlongTime(played.getPath());

        // Only the other file's row is read back. A duration still at 1000 shows the write was
        // limited to the given path, while the played row itself is not checked.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DURATION},
                MediaStore.Video.Media.DATA + "=?", new String[]{other}, null);
        // moveToFirst must succeed, so the row exists before its value is compared.
        assertTrue(cursor.moveToFirst());
        assertEquals(1000, cursor.getInt(0));
        cursor.close();
    }
}
