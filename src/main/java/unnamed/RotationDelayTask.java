/*
 * Jobs run on one shared cached pool of daemon threads, and the follow-up is posted to the main
 * looper. The volatile cancelled flag is checked before each step, so cancel() skips what has not
 * begun but does not stop a running doInBackground.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background job tied to a screen: start() runs doInBackground() off the main thread, then
 * onPostExecute() on the main thread, unless cancel() came first.
 */
public class RotationDelayTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RotationDelayTask");
        // Daemon threads do not keep the VM alive when only they remain.
        t.setDaemon(true);
        return t;
    });

    public final Activity activity;
    public volatile boolean cancelled;

    public RotationDelayTask(Activity activity) {
        this.activity = activity;
    }

    public void doInBackground() {
    }

    public void onPostExecute() {
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            if (!cancelled) {
                doInBackground();
            }
            // The post happens even after cancel; the check inside it then drops onPostExecute on
            // the main thread.
            main.post(() -> {
                if (!cancelled) {
                    onPostExecute();
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
