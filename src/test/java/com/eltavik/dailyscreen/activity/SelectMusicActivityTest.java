/*
 * Robolectric tests for the music picker. Each test inserts MediaStore audio rows for files in the
 * shadow external storage's Music folder, builds the activity, and drives its main list and search
 * list with clicks and typed queries. The tests pin which rows are listed, how search matches and
 * which list is visible, and that an unreadable file is refused with a toast on every tap. They
 * also check that the activity's single MediaPlayer plays the track of whichever row was tapped.
 * setUp must run before addAudio, because the inserts need the provider it registers.
 */
package com.eltavik.dailyscreen.activity;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicActivityTest {

    private File dir;

    @Before
    public void setUp() {
        // Without a provider behind the media authority, the inserts in addAudio and the
        // activity's own MediaStore query would have nothing to reach.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
    }

    /** A MediaStore audio row as the device's scanner would insert it, for a file made here or not. */
    private String addAudio(String name, int durationMs, boolean exists) throws IOException {
        File file = new File(dir, name);
        // When exists is false, only the row is inserted, so the store names a file that is absent
        // from disk.
        if (exists) {
            file.createNewFile();
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * Reads the item count of the list's adapter, so the list must already have an adapter when
     * this is called.
     */
    private static int count(SelectMusicActivity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void searchFiltersByNameAndClearingShowsAll() throws Exception {
        addAudio("Rain Song.mp3", 3000, true);
        addAudio("beat.mp3", 4000, true);
        addAudio("gone.mp3", 4000, false);
        addAudio("empty.mp3", 0, true);
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        // Four rows are inserted but two are shown: the missing gone.mp3 and the zero-length
        // empty.mp3 must be left out of the main list.
        assertEquals(2, count(activity, R.id.musicRecycler));
        activity.findViewById(R.id.showSearch).performClick();
        EditText search = activity.findViewById(R.id.searchEditText);

        // The mixed-case query still matches Rain Song.mp3 and nothing else, so the match ignores
        // case.
        search.setText("rAIN");
        assertEquals(1, count(activity, R.id.searchRecycler));
        search.setText("zzz");
        assertEquals(0, count(activity, R.id.searchRecycler));
        // A query with no hits keeps the empty search list on screen and the main list hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchRecycler).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.musicRecycler).getVisibility());

        // Clearing the query swaps the lists back, and the main list again holds both playable
        // tracks.
        search.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicRecycler).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchRecycler).getVisibility());
        assertEquals(2, count(activity, R.id.musicRecycler));
    }

    @Test
    public void unreadableFileIsRefusedEachTapAndNothingPlays() throws Exception {
        String path = addAudio("broken.mp3", 3000, true);
        // What the device's player does with a file it cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        // Lets the list lay out its rows; before that, findViewHolderForAdapterPosition has no
        // holder to return.
        shadowOf(getMainLooper()).idle();
        View row = ((RecyclerView) activity.findViewById(R.id.musicRecycler)).findViewHolderForAdapterPosition(0).itemView;

        // Two taps on the same row: the toast count must equal the tap number, so the refusal
        // repeats instead of showing only once.
        for (int tap = 1; tap <= 2; tap++) {
            row.findViewById(R.id.playMusicLayout).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(tap, ShadowToast.shownToastCount());
            assertEquals("请选择正确的音乐", ShadowToast.getTextOfLatestToast());
            ImageView icon = row.findViewById(R.id.playMusicImage);
            // The row keeps its play icon, so nothing started after the failed data source.
            assertEquals(R.drawable.icon_music_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Idles first so that a list which just changed has laid out its rows before the holder is
     * looked up.
     */
    private static View row(SelectMusicActivity activity, int list, int position) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SelectMusicActivity activity, int list, int position) {
        row(activity, list, position).findViewById(R.id.playMusicLayout).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String name(SelectMusicActivity activity, int list, int position) {
        return ((android.widget.TextView) row(activity, list, position).findViewById(R.id.musicText)).getText().toString();
    }

    /** The player is playing the file at that path. */
    private static void assertPlays(MediaPlayer player, String path) {
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void eachTapPlaysTheTrackOfTheRowTapped() throws Exception {
        String alpha = addAudio("Alpha.mp3", 3000, true);
        String beta = addAudio("Beta.mp3", 3000, true);
        TestMedia.announce(new File(alpha), 3000);
        TestMedia.announce(new File(beta), 3000);
        SelectMusicActivity activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        // The private mediaPlayer field is read once and every later assertion checks this same
        // instance, so the activity must keep one player in that field.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        EditText search = activity.findViewById(R.id.searchEditText);
        // The main list's order is not assumed: if row 0 reads Beta.mp3, first is beta's path and
        // second is alpha's.
        String first = name(activity, R.id.musicRecycler, 0).equals("Alpha.mp3") ? alpha : beta;
        String second = first.equals(alpha) ? beta : alpha;

        // Main row 0 plays; the other track is found, played and paused; search closes.
        tap(activity, R.id.musicRecycler, 0);
        assertPlays(player, first);
        activity.findViewById(R.id.showSearch).performClick();
        // Searching for the other track's full file name leaves it as search result 0.
        search.setText(new File(second).getName());
        tap(activity, R.id.searchRecycler, 0);
        assertPlays(player, second);
        tap(activity, R.id.searchRecycler, 0);
        activity.findViewById(R.id.closeSearch).performClick();
        // After the pause, main row 0 must play the first track again, so a tap on another row
        // switches the data source rather than resuming the paused track.
        tap(activity, R.id.musicRecycler, 0);
        assertPlays(player, first);

        // Result 0 of "a" (both) plays and pauses; the query changes, and its result 0 plays.
        activity.findViewById(R.id.showSearch).performClick();
        // Both names contain an a, and result 0 must be the first track, so search results keep
        // the main list's order.
        search.setText("a");
        tap(activity, R.id.searchRecycler, 0);
        assertPlays(player, first);
        tap(activity, R.id.searchRecycler, 0);
        // The same position now holds the other track, and the tap must play it rather than resume
        // the first track paused just before.
        search.setText(new File(second).getName());
        tap(activity, R.id.searchRecycler, 0);
        assertPlays(player, second);
    }
}
