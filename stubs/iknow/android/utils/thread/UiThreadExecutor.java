/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread after a delay, grouped by id so a group can be cancelled.
 */
public class UiThreadExecutor {

    private static Handler handler;
    private static final Map<String, Object> TOKENS = new HashMap<>();

    public static synchronized void runTask(String id, Runnable task, long delay) {
        handler().postAtTime(task, token(id), SystemClock.uptimeMillis() + delay);
    }

    /**
     * Drops the tasks of that id that have not run yet.
     */
    public static synchronized void cancelAll(String id) {
        handler().removeCallbacksAndMessages(token(id));
    }

    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static Object token(String id) {
        Object token = TOKENS.get(id);
        if (token == null) {
            token = new Object();
            TOKENS.put(id, token);
        }
        return token;
    }
}
