/*
 * Checks three utilities. RotationDelayTask runs doInBackground off the main thread and
 * onPostExecute on it, and skips onPostExecute once cancelled. NumberFormatter's count and time
 * formats are tested at their edges. A DeviceUtils.playVideo broadcast is checked to survive a
 * write to and read from a Parcel with its video list intact. The task checks coordinate the test
 * thread, the task's thread and Robolectric's paused main looper through latches and polling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.zenletra.floatviewer2.model.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the task and waits until its finish step is queued on the main looper, then runs it. */
    private void runTask(RotationDelayTask task, Runnable afterStart, CountDownLatch backgroundDone) throws Exception {
        // afterStart runs on the test thread while the task works, which lets a test cancel it
        // part way through.
        task.start();
        afterStart.run();
        // doInBackground counts the latch down before it returns, so the finish step may not yet
        // be posted when the wait ends.
        assertTrue(backgroundDone.await(60, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rotationDelayTaskRunsBackgroundOffMainThenFinishOnMainUnlessCancelled() throws Exception {
        // threads[0] records doInBackground's thread and threads[1] records onPostExecute's
        // thread.
        final Thread[] threads = new Thread[2];
        final CountDownLatch done = new CountDownLatch(1);
        runTask(new RotationDelayTask(new Activity()) {
            @Override public void doInBackground() { threads[0] = Thread.currentThread(); done.countDown(); }
            @Override public void onPostExecute() { threads[1] = Thread.currentThread(); }
        }, () -> { }, done);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);

        final boolean[] finished = {false};
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done2 = new CountDownLatch(1);
        // started tells the test that doInBackground is running, then cancel() is called, and only
        // then does release let the background work finish, so the cancel falls strictly between
        // start and finish.
        final RotationDelayTask cancelled = new RotationDelayTask(new Activity()) {
            @Override public void doInBackground() {
                started.countDown();
                try { release.await(60, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                done2.countDown();
            }
            @Override public void onPostExecute() { finished[0] = true; }
        };
        runTask(cancelled, () -> {
            try { started.await(60, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            cancelled.cancel();
            release.countDown();
        }, done2);
        // onPostExecute must not run for a task cancelled while its background work was under way.
        assertFalse(finished[0]);
    }

    @Test
    public void numberFormatterEdges() {
        // Counts below 1000 print as they are; from 1000 they get K or M with one decimal, cut
        // rather than rounded. So 1570 gives 1.5K and 2345678 gives 2.3M, while an exact 1000
        // drops the decimal to give 1K.
        assertEquals("0", NumberFormatter.format(0));
        assertEquals("999", NumberFormatter.format(999));
        assertEquals("1K", NumberFormatter.format(1000));
        assertEquals("1.5K", NumberFormatter.format(1570));
        assertEquals("2.3M", NumberFormatter.format(2345678));
        // formatTime takes milliseconds and drops the remainder, so 59999 gives 0:59. 3723000 is 1
        // h 2 min 3 s, shown as 1:02:03, with the hour shown only when there is one.
        assertEquals("0:00", NumberFormatter.formatTime(0));
        assertEquals("0:59", NumberFormatter.formatTime(59999));
        assertEquals("1:02:03", NumberFormatter.formatTime(3723000));
        // formatDuration takes seconds: 45 gives 0:45 and 3600 gives 1:00:00.
        assertEquals("0:45", NumberFormatter.formatDuration(45));
        assertEquals("1:00:00", NumberFormatter.formatDuration(3600));
    }

    @Test
    public void playVideoListSurvivesIntentParcelRoundTrip() {
        VideoObject a = new VideoObject();
        a.setVideoId("id1");
        a.setTitle("One");
        a.setViewCount(1234);
        a.setDuration(61);
        VideoObject b = new VideoObject();
        b.setVideoId("id2");
        // Index 1 is the tapped video.
        DeviceUtils.playVideo(app, Arrays.asList(a, b), 1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED", intent.getAction());

        // Writing the whole intent into a Parcel and reading it back forces its extras to be
        // marshalled, which an in-memory intent never is.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need VideoObject's class loader to rebuild the list items.
        back.setExtrasClassLoader(VideoObject.class.getClassLoader());
        ArrayList<VideoObject> list = back.<VideoObject>getParcelableArrayListExtra("videoLists");
        assertEquals(1, back.getIntExtra("videoPosition", 0));
        assertEquals(2, list.size());
        assertEquals("id1", list.get(0).getVideoId());
        assertEquals("One", list.get(0).getTitle());
        // Every field set on a must come back, while b had only its id set.
        assertEquals(1234, list.get(0).getViewCount());
        assertEquals(61, list.get(0).getDuration());
        assertEquals("id2", list.get(1).getVideoId());
    }
}
