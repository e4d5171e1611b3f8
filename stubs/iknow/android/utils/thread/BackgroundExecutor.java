/*
 * Stand-in for iknow.android.utils (a small Android helper library the editor uses), which no
 * registry serves: the members the app calls.
 */
package iknow.android.utils.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on worker threads, grouped by id so a group can be cancelled.
 */
public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<Task> TASKS = new ArrayList<>();

    public static synchronized void execute(Task task) {
        TASKS.add(task);
        task.future = EXECUTOR.submit(task);
    }

    /**
     * Cancels the tasks of that id: those not started never run, running ones are interrupted
     * when mayInterruptIfRunning.
     */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            Task task = TASKS.get(i);
            if (task.id.equals(id)) {
                task.future.cancel(mayInterruptIfRunning);
                TASKS.remove(i);
            }
        }
    }

    private static synchronized void done(Task task) {
        TASKS.remove(task);
    }

    public abstract static class Task implements Runnable {

        private final String id;
        private Future<?> future;

        public Task(String id) {
            this.id = id;
        }

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } finally {
                done(this);
            }
        }
    }
}
