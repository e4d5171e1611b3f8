/*
 * Robolectric tests for VideoTabPager, the tab that lists recordings from the media store's video
 * table. setUp registers MediaProvider under authority media and grants storage permissions. It
 * then stores two real files and one entry without a file, adds the tab and waits in rows(2) for
 * both rows. Tests act through row buttons reached by button(), which scrolls and idles first.
 * They then check dialogs, toasts, started intents, files on disk and the store.
 */
package com.eltavik.dailyscreen.tabpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.TestMedia;
import com.eltavik.dailyscreen.activity.ClipVideoActivity;
import com.eltavik.dailyscreen.activity.PeiyinVideoActivity;
import com.eltavik.dailyscreen.activity.VideoplayerActivity;
import com.eltavik.dailyscreen.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTabPagerTest {

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    /**
     * Set afresh by setUp before every test; newerUri is the store Uri of newer.mp4, and its last
     * segment is that row's id.
     */
    private File dir, older, newer;
    private Uri newerUri;

    /** Two recordings in DCIM/Camera known to the media store, the tab in a host activity. */
    @Before
    public void setUp() throws Exception {
        // Registered before the tab is added, so media store queries and inserts made through the
        // content resolver reach this in-memory provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = new File(FileUtil.getAppDir());
        dir.mkdirs();
        store(older = TestMedia.video(new File(dir, "older.mp4"), 1), 1000);
        // Dates added of 1000 and 2000 seconds put newer ahead of older when rows are ordered
        // newest first.
        newerUri = store(newer = TestMedia.video(new File(dir, "newer.mp4"), 2), 2000);
        // With date 3000 this entry would sort first if it were listed, so rows(2) together with
        // newer at row 0 shows that it is skipped.
        store(new File(dir, "gone.mp4"), 3000); // an entry whose file is gone is not listed
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoTabPager()).commitNow();
        rows(2);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static Uri store(File file, long added) {
        ContentValues values = new ContentValues();
        // Only the path and the date added are given; the returned Uri ends in the new row's id.
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DATE_ADDED, added);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private RecyclerView list() {
        return (RecyclerView) host.findViewById(R.id.video_list);
    }

    /** Idles until the loader has delivered count rows. */
    private void rows(final int count) throws Exception {
        TestMedia.idleUntil(new TestMedia.Condition() {
            @Override
            public boolean met() {
                // The count must match exactly, so rows(1) after a delete waits for the reload
                // that drops the row, not for just any change.
                return list().getAdapter().getItemCount() == count;
            }
        }, 10000);
    }

    private View button(int position, int id) {
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String name(int position) {
        return ((TextView) button(position, R.id.video_Name)).getText().toString();
    }

    @Test
    public void listsBothRecordingsNewestFirst() {
        assertEquals("newer.mp4", name(0));
        assertEquals("older.mp4", name(1));
        assertEquals(View.GONE, host.findViewById(R.id.morenLayout).getVisibility());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText nameField() {
        // The alert holds the dialog's own view in its custom frame, and the name field is that
        // frame's first child.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /** Renames a row through its dialog; answers the toast shown. */
    private String rename(int position, String to) {
        button(position, R.id.iv_cmm).performClick();
        nameField().setText(to);
        confirm();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renameAnswersByTheNameGiven() {
        button(1, R.id.iv_cmm).performClick();
        // The rename field starts with the file name without its extension: older.mp4 gives older.
        assertEquals("older", nameField().getText().toString());
        File renamed = new File(dir, "renamed.mp4");
        assertEquals(host.getString(R.string.rename_success), rename(1, "renamed.mp4"));
        assertFalse(older.exists());
        assertTrue(renamed.exists());
        // The renamed file is handed to the media scanner, which the shadow records by path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));

        // Typed without an extension, renamed still clashes with renamed.mp4; the answer is
        // checked against literal text, and both files stay.
        assertEquals("已存在相同名称文件,请重新命名", rename(0, "renamed"));
        assertTrue(newer.exists() && renamed.exists());
        assertEquals(host.getString(R.string.input_empty), rename(0, ""));
        assertTrue(newer.exists());
        newer.delete();
        // Here newer's file is removed while its row remains, and gone.mp4 has a store entry but
        // no file; the expected answer is rename_failure_same_name.
        assertEquals(host.getString(R.string.rename_failure_same_name), rename(0, "gone"));
    }

    @Test
    public void deleteRemovesFileStoreEntryAndRow() throws Exception {
        button(0, R.id.iv_delate).performClick();
        confirm();
        rows(1);
        assertFalse(newer.exists());
        assertEquals("older.mp4", name(0));
        // The entry for newerUri is gone from the store: the provider narrows an item Uri to its
        // _id, so 0 rows match.
        Cursor left = host.getContentResolver().query(newerUri, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void shareSendsTheContentUriThroughTheChooser() {
        button(0, R.id.tv_share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the store's content Uri, not the file path.
        assertEquals(newerUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so calls must follow the order in
        // which the screens were started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowButtonsStartTheirScreensAndTheMenuRenamesOrDeletes() throws Exception {
        String id = newerUri.getLastPathSegment();
        button(0, R.id.vedio_Bitmap).performClick();
        Intent play = started(VideoplayerActivity.class);
        // The thumbnail opens the player with the file path as url and the store id as videoId.
        assertEquals(newer.getPath(), play.getStringExtra("url"));
        assertEquals(id, play.getStringExtra("videoId"));
        button(0, R.id.iv_jc).performClick();
        assertEquals(newer.getPath(), started(ClipVideoActivity.class).getStringExtra("videoPath"));
        button(0, R.id.icon_peiyin).performClick();
        Intent dub = started(PeiyinVideoActivity.class);
        assertEquals(newer.getPath(), dub.getStringExtra("videoPath"));
        assertEquals(id, dub.getStringExtra("videoId"));

        button(0, R.id.moreOperation).performClick();
        // The menu is a NormalListDialog, whose layout is the first child of the content frame,
        // with the title at 0 and the ListView at 1.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ListView items = (ListView) menu.getChildAt(1);
        items.performItemClick(null, 1, 1);
        // Item 1 opens the rename dialog, here filled with the full name newer.mp4, unlike iv_cmm,
        // which gives the name without its extension.
        assertEquals("newer.mp4", nameField().getText().toString());
        // Item 0 asks to delete; after confirming, the list drops to one row and the file is gone.
        items.performItemClick(null, 0, 0);
        confirm();
        rows(1);
        assertFalse(newer.exists());
    }

    @Test
    public void updateVideoEventAddsARow() throws Exception {
        File made = TestMedia.video(new File(dir, "made.mp4"), 3);
        EventBus.getDefault().post(new MessageEvent("updateVideo", new String[]{made.getPath(), "made.mp4", "3000"}));
        rows(3);
        assertEquals("made.mp4", name(0));
        // The event's third value, 3000, shows as 00:03, so it is read as milliseconds: 3000 /
        // 1000 = 3 s.
        assertEquals("00:03", ((TextView) button(0, R.id.video_LongTime)).getText().toString());
    }

    @Test
    public void theViewMadeAgainAndTheScreenBackKeepTheRows() throws Exception {
        Fragment tab = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        rows(2);
        // On its return the loader hands its rows to the tab again.
        controller.pause().stop().restart();
        // Read without waiting: the rows must be back as soon as restart returns.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("newer.mp4", name(0));
        // Resumes again so that tearDown's pause follows a resumed activity.
        controller.resume();
    }

    @Test
    public void helpShowsTheFolderAndTheGuideStepsThrough() {
        host.findViewById(R.id.iv_help).performClick();
        TextView answer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_daan);
        assertTrue(answer.getText().toString().contains(dir.getPath()));
        answer.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(View.VISIBLE, host.findViewById(R.id.fl_help).getVisibility());
        host.findViewById(R.id.iv_close).performClick();
        // The first close swaps ll_caijian1 for ll_caijian2; the second, iv_close2, hides the
        // whole guide.
        assertEquals(View.GONE, host.findViewById(R.id.ll_caijian1).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_caijian2).getVisibility());
        host.findViewById(R.id.iv_close2).performClick();
        assertEquals(View.GONE, host.findViewById(R.id.fl_help).getVisibility());
    }
}
