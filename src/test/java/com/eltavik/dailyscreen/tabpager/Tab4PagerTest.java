/*
 * Robolectric tests for Tab4Pager, each placing the tab in a bare FragmentActivity through visit()
 * and reading its RecyclerView. They expect 20 jokes at first and more on each pull past the end,
 * wrapping to the start of funny.json. They also expect a position returned from PictureActivity
 * to be loaded and scrolled to, and the count and scroll spot to be kept across a rebuilt view or
 * a new activity. Expected texts come from the same asset through joke().
 */
package com.eltavik.dailyscreen.tabpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.jokecommon.activity.PictureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class Tab4PagerTest {

    /** The tab in a host activity, as the main screen holds it. */
    private static ActivityController<FragmentActivity> visit() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new Tab4Pager()).commitNow();
        // Runs work posted to the main looper, such as the list's layout, so rows are bound before
        // a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static RecyclerView list(FragmentActivity host) {
        return (RecyclerView) host.findViewById(R.id.recycle);
    }

    private static View row(FragmentActivity host, int position) {
        // scrollToPosition only requests a layout; the idle runs it, since a row that was never
        // laid out has no view holder and the next line would get null.
        list(host).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(host).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(FragmentActivity host, int position) {
        return ((TextView) row(host, position).findViewById(R.id.jokeContent)).getText().toString();
    }

    private static String joke(int index) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("funny.json");
        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(json).getJSONArray("data").getJSONObject(index).getString("content");
    }

    /** A finger pulls the list up at its end; the load lands after its 2 s delay. */
    private static void pullUpAtEnd(FragmentActivity host) {
        row(host, list(host).getAdapter().getItemCount() - 1);
        View refresh = host.findViewById(R.id.refresh);
        // The finger lands at 70% of the view's height and moves 150 px up, as one gesture with
        // down time t and events 50 ms apart.
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() * 0.7f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 150, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aViewMadeAgainForTheSameTabListsEachJokeOnce() {
        FragmentActivity host = visit().get();
        Fragment tab = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Detach and attach rebuild the view on the same fragment instance; a first page appended
        // again to rows the instance kept would read 40 here.
        assertEquals(20, list(host).getAdapter().getItemCount());
    }

    @Test
    public void loadsTwentyAtATimeAndWrapsAtTheEnd() throws Exception {
        FragmentActivity host = visit().get();
        assertEquals(20, list(host).getAdapter().getItemCount());

        pullUpAtEnd(host);
        // Row 20 shows asset entry 20, so the second page continues where the first stopped.
        assertEquals(40, list(host).getAdapter().getItemCount());
        assertEquals(joke(20), text(host, 20));

        // The asset holds 50: the third load adds the last 10, the fourth starts again at the first.
        pullUpAtEnd(host);
        assertEquals(50, list(host).getAdapter().getItemCount());
        pullUpAtEnd(host);
        // Counts run 20, 40, then 50 once entries 40 to 49 are all that remain, then 70, with rows
        // 50 to 69 showing entries 0 to 19.
        assertEquals(70, list(host).getAdapter().getItemCount());
        assertEquals(joke(0), text(host, 50));
        assertEquals(joke(19), text(host, 69));
    }

    @Test
    public void pictureResultLoadsUpToItAndScrollsThere() throws Exception {
        FragmentActivity host = visit().get();
        row(host, 19).findViewById(R.id.jokePicture).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PictureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(19, started.intent.getIntExtra("position", -1));

        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, started.intent).setup().get();
        // One row past the 20 loaded.
        picture.findViewById(R.id.pictureNext).performClick();
        // Next, next, back moves 19 to 20, 21 and back to 20, an entry the tab had not yet loaded.
        picture.findViewById(R.id.pictureNext).performClick();
        picture.findViewById(R.id.picturePre).performClick();
        assertEquals(joke(20), ((TextView) picture.findViewById(R.id.pictureContent)).getText().toString());
        picture.findViewById(R.id.backImage).performClick();
        // The screen answers with code 1, not RESULT_OK, and with the final position 20.
        assertEquals(1, shadowOf(picture).getResultCode());
        Intent result = shadowOf(picture).getResultIntent();
        assertEquals(20, result.getIntExtra("currentPosition", -1));

        // receiveResult pairs started.intent with the tab's request and delivers the result to it;
        // the idle then runs any work that posts.
        shadowOf(host).receiveResult(started.intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        // 21 rows means the tab loads only up to position 20, where a full page would give 40.
        assertEquals(21, list(host).getAdapter().getItemCount());
        LinearLayoutManager manager = (LinearLayoutManager) list(host).getLayoutManager();
        assertEquals(20, manager.findLastCompletelyVisibleItemPosition());
        assertEquals(joke(20), ((TextView) manager.findViewByPosition(20).findViewById(R.id.jokeContent)).getText().toString());
    }

    @Test
    public void countAndSpotSurviveLeavingAndComingBack() {
        ActivityController<FragmentActivity> first = visit();
        pullUpAtEnd(first.get());
        LinearLayoutManager manager = (LinearLayoutManager) list(first.get()).getLayoutManager();
        int top = manager.findFirstVisibleItemPosition();
        int offset = manager.findViewByPosition(top).getTop();
        // A row past 0 and a non-zero offset keep the check meaningful; a list reset to its start
        // would show row 0 at offset 0.
        assertTrue(top > 0 && offset != 0);
        first.pause().stop().destroy();

        // The test expects a new activity and a new Tab4Pager, built with no saved instance state,
        // to show the same 40 rows and spot.
        FragmentActivity again = visit().get();
        assertEquals(40, list(again).getAdapter().getItemCount());
        manager = (LinearLayoutManager) list(again).getLayoutManager();
        assertEquals(top, manager.findFirstVisibleItemPosition());
        assertEquals(offset, manager.findViewByPosition(top).getTop());
    }
}
