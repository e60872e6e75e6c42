/*
 * Drives the overlay player service end to end under Robolectric: each test starts the
 * floating-targets service and the player service, hands the player a three-video queue through
 * the app's own entry point, then stands in for the web page by calling the JavaScript bridge
 * directly. Results are read back from shadows: the last javascript: URL loaded into the player's
 * WebView, the latest broadcast, the first posted notification and the shapes of placeholder
 * icons. Every helper that acts ends by idling the main looper, so posted work has run before any
 * assertion.
 */
package com.zenletra.floatviewer2.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.DeviceUtils;
import unnamed.FavoritesDao;

/** The overlay player as the app starts it; the test plays the page's part through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceOnlineTest {
    /**
     * Prefix shared by the action strings the player sends and receives; tests append the suffix,
     * as in A + "INTENT_LOCK_SCREEN".
     */
    private static final String A = "action.zenletra.viewer.";
    private Application app;
    private AppSettings settings;
    private ServiceFloating floating;
    private ServiceController<PlayerServiceOnline> controller;
    private PlayerServiceOnline player;

    @Before
    public void startServices() {
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        // Kept as a field because the drag test reads its targetsView to see the drop targets
        // appear, recolour and hide.
        floating = Robolectric.buildService(ServiceFloating.class, new Intent(app, ServiceFloating.class)).create().startCommand(0, 1).get();
        // The controller is kept as well as the service so the destroy test can run the real
        // onDestroy through it.
        controller = Robolectric.buildService(PlayerServiceOnline.class, new Intent(app, PlayerServiceOnline.class)).create().startCommand(0, 1);
        player = controller.get();
    }

    private void idle() {
        // Runs everything posted to the main looper so far; Robolectric's paused looper would
        // otherwise leave handler posts and broadcasts undelivered when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list screen hands three videos to the player; the page then reports it is ready. */
    private void play(int position) {
        List<VideoObject> videos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            VideoObject video = new VideoObject();
            video.setVideoId("v" + i);
            video.setTitle("Video " + i);
            video.setDuration(60);
            videos.add(video);
        }
        // Goes through the same entry point a list screen uses rather than calling the service, so
        // the handoff into the running service is exercised; idling delivers it before the page
        // reports ready.
        DeviceUtils.playVideo(app, videos, position);
        idle();
        // Reporting ready is what lets play(1) end with loadVideo("v1") as the last loaded URL,
        // which the tests then compare against.
        bridge().onPlayerReady();
        idle();
    }

    private PlayerServiceOnline.JsBridge bridge() {
        // The player registers its bridge under this interface name; the cast fails at once if the
        // object behind it is of another type.
        return (PlayerServiceOnline.JsBridge) shadowOf(player.webView).getJavascriptInterface("PlayerJavaInterface");
    }

    private String lastJs() {
        // Commands to the page go out as javascript: URLs through loadUrl, so the last loaded URL
        // is the last command sent.
        return shadowOf(player.webView).getLastLoadedUrl();
    }

    private void click(int id) {
        player.floatingLayout.findViewById(id).performClick();
        idle();
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null when nothing is posted, which the stop and destroy tests use to show the
        // notification was cancelled.
        return all.isEmpty() ? null : all.get(0);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing has been broadcast yet; callers use it only after an action that
        // broadcasts.
        return sent.get(sent.size() - 1).getAction();
    }

    private void touch(int action, float y) {
        // Touches land at x 100 and y 300 plus the offset, so an offset of -400 is a drag of 400
        // pixels upward from the touch-down at 300.
        player.touchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, 300 + y, 0));
        idle();
    }

    /** The placeholder icons tell states apart by their shape. */
    private int shape(int id) {
        // Each state's icon is a GradientDrawable of a distinct shape; tests only check that
        // shapes differ or match, never a particular value.
        return ((GradientDrawable) ((ImageView) player.floatingLayout.findViewById(id)).getDrawable()).getShape();
    }

    @Test
    public void playingFromAListShowsOverlayLoadsVideoRecordsHistoryAndNotifies() {
        // Starting at position 1 of three gives the counter text 2/3, a one-based index over the
        // queue size, and records v1 in the store.
        play(1);
        assertEquals(View.VISIBLE, player.floatingLayout.getVisibility());
        assertTrue(player.floatingLayout.isAttachedToWindow());
        // The player HTML is loaded as data with a fixed base URL and must define loadVideo, which
        // every later load command calls by name.
        assertEquals("https://www.youtube.com", shadowOf(player.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(player.webView).getLastLoadDataWithBaseURL().data.contains("function loadVideo(id)"));
        assertEquals("javascript:loadVideo(\"v1\");", lastJs());
        assertEquals(View.GONE, player.blackView.getVisibility());
        assertEquals("2/3", player.numberText.getText().toString());
        assertEquals(3, player.upNextList.getAdapter().getCount());
        assertTrue(new FavoritesDao(app).contains("v1"));
        assertEquals("Video 1", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Four actions in the order previous, play/pause, next and close, which the notification
        // test relies on when it sends them by index.
        assertEquals(4, notification().actions.length);
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        play(2);
        // Baseline for the history counter, which the test expects to grow by one for each video
        // actually loaded.
        int played = settings.getHistoryCounter();
        click(R.id.btn_next_player); // repeat off: the end of the queue stops
        assertEquals(2, player.currentIndex);
        assertEquals(played, settings.getHistoryCounter());
        // Each control exists twice, once with a 2 suffix; the test alternates between the two ids
        // to show both reach the same handler.
        click(R.id.btn_prev_player2);
        assertEquals("javascript:loadVideo(\"v1\");", lastJs());

        int off = shape(R.id.btn_repeat);
        click(R.id.btn_repeat); // repeat one: the same video again
        assertEquals(1, settings.getRepeatMode());
        assertNotEquals(off, shape(R.id.btn_repeat));
        click(R.id.btn_next_player);
        assertEquals(1, player.currentIndex);
        // Two above the baseline: one for the step back to v1 and one for repeat-one loading v1
        // again.
        assertEquals(played + 2, settings.getHistoryCounter());

        click(R.id.btn_repeat2); // repeat all: wraps both ways
        assertEquals(2, settings.getRepeatMode());
        assertNotEquals(off, shape(R.id.btn_repeat));
        click(R.id.btn_next_player2);
        // From v1, two nexts under repeat all reach v2 and then wrap to v0; the previous below,
        // from v0, wraps back to v2.
        click(R.id.btn_next_player2);
        assertEquals("javascript:loadVideo(\"v0\");", lastJs());
        click(R.id.btn_prev_player);
        assertEquals("javascript:loadVideo(\"v2\");", lastJs());

        click(R.id.btn_shuffle);
        assertTrue(settings.isShuffle());
        // Random is swapped for one whose nextInt always returns 1, so the shuffled next is the
        // predictable v1.
        player.random = new Random() {
            @Override public int nextInt(int bound) { return 1; }
        };
        click(R.id.btn_next_player);
        assertEquals("javascript:loadVideo(\"v1\");", lastJs());
        // Repeat mode cycles off, one, all, so one more tap from all returns the icon to its first
        // shape, checked after shuffle is turned off.
        click(R.id.btn_repeat);
        click(R.id.btn_shuffle2);
        assertFalse(settings.isShuffle());
        assertEquals(off, shape(R.id.btn_repeat));
    }

    @Test
    public void pageStatesDriveControlsAndEndedPlaysNext() {
        play(0);
        int paused = shape(R.id.btn_pause_play_player);
        // State 1 is reported as playing; times arrive in seconds and the seek bars hold
        // milliseconds, so 30 of 200 become 30000 of a 200000 maximum.
        bridge().onPlayerStateChanged(1);
        bridge().onCurrentTimeChanged(30, 200);
        idle();
        assertTrue(player.isPlaying);
        assertNotEquals(paused, shape(R.id.btn_pause_play_player));
        assertEquals(View.GONE, player.progressBar.getVisibility());
        assertEquals(200000, player.seekBar.getMax());
        assertEquals(30000, player.seekBar2.getProgress());
        // While playing, the notification carries the ongoing flag, so it cannot be swiped away.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags & Notification.FLAG_ONGOING_EVENT);
        click(R.id.btn_pause_play_player);
        assertEquals("javascript:pauseVideo();", lastJs());

        // State 0 ends the video; with repeat off the next item, v1, is loaded and the play button
        // returns to its paused shape.
        bridge().onPlayerStateChanged(0);
        idle();
        assertEquals("javascript:loadVideo(\"v1\");", lastJs());
        assertEquals(paused, shape(R.id.btn_pause_play_player));

        // An error report is expected to show a toast and skip ahead, here from v1 to v2.
        bridge().onPlayerError("150");
        idle();
        assertEquals("Video error. Player will auto play next video!", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:loadVideo(\"v2\");", lastJs());
    }

    @Test
    public void seekQualityAndLockButtons() {
        play(0);
        bridge().onCurrentTimeChanged(1, 200);
        idle();
        // The seek bar is in milliseconds and seekTo takes whole seconds, so 65000 becomes
        // seekTo(65), and the second bar is moved to match.
        player.seekBar.setProgress(65000);
        player.onStopTrackingTouch(player.seekBar);
        assertEquals("javascript:seekTo(65)", lastJs());
        assertEquals(65000, player.seekBar2.getProgress());

        click(R.id.btn_quality);
        assertEquals("HD", player.qualityButton.getText().toString());
        // The quality command carries the screen width in pixels and an HD flag that each tap
        // toggles.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals("javascript:setQuality(\"" + width + "\", true);", lastJs());
        click(R.id.btn_quality);
        assertEquals("javascript:setQuality(\"" + width + "\", false);", lastJs());

        int unlocked = shape(R.id.btn_lock_screen);
        click(R.id.btn_lock_screen);
        assertTrue(player.isLocked);
        // Locking is announced app-wide by broadcast as well as flipping isLocked and the lock
        // icon.
        assertEquals(A + "INTENT_LOCK_SCREEN", lastBroadcast());
        assertNotEquals(unlocked, shape(R.id.btn_lock_screen));
        click(R.id.btn_lock_screen);
        assertFalse(player.isLocked);
    }

    @Test
    public void tapAndDragToTopGoFullDragToBottomCloses() {
        play(0);
        // Touch-down shows the drop targets; an up straight after counts as a tap, which opens the
        // full player and the main activity and hides the targets again.
        touch(MotionEvent.ACTION_DOWN, 0);
        assertEquals(View.VISIBLE, floating.targetsView.getVisibility());
        touch(MotionEvent.ACTION_UP, 0);
        assertTrue(player.isFullPlayer);
        assertEquals(View.GONE, floating.targetsView.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(R.id.btn_back_player);
        assertFalse(player.isFullPlayer);
        touch(MotionEvent.ACTION_DOWN, 0);
        // Ageing the touch-down by a second lets the move below be handled as dragging.
        player.lastTouchTime -= 1000; // a drag, not a tap
        // Dragging 400 pixels up reaches the top target, announced by broadcast and shown by
        // recolouring the top target against the bottom one.
        touch(MotionEvent.ACTION_MOVE, -400);
        assertEquals(A + "INTENT_MOVE_TO_FLOATING_TOP", lastBroadcast());
        assertNotEquals(((ColorDrawable) floating.targetsView.findViewById(R.id.txt_floating_top).getBackground()).getColor(),
                ((ColorDrawable) floating.targetsView.findViewById(R.id.txt_floating_bottom).getBackground()).getColor());
        touch(MotionEvent.ACTION_MOVE, -100); // away from the target again
        assertEquals(A + "INTENT_REMOVE_TO_FLOATING_TOP", lastBroadcast());
        assertEquals(((ColorDrawable) floating.targetsView.findViewById(R.id.txt_floating_top).getBackground()).getColor(),
                ((ColorDrawable) floating.targetsView.findViewById(R.id.txt_floating_bottom).getBackground()).getColor());
        touch(MotionEvent.ACTION_MOVE, -400);
        // Releasing over the top target goes full screen, the same result as a tap.
        touch(MotionEvent.ACTION_UP, -400);
        assertTrue(player.isFullPlayer);

        click(R.id.btn_full_player);
        assertEquals(A + "INTENT_CHANGE_FULL_SCREEN", lastBroadcast());
        // The small-player state is set directly rather than through the UI, and the app is marked
        // visible before the drag toward the bottom target.
        player.isFullPlayer = false;
        settings.setAppVisible(true);
        touch(MotionEvent.ACTION_DOWN, 0);
        player.lastTouchTime -= 1000;
        touch(MotionEvent.ACTION_MOVE, 400);
        assertEquals(A + "INTENT_MOVE_TO_FLOATING_BOTTOM", lastBroadcast());
        // Dropping on the bottom target closes the player: overlay hidden, page told to stop,
        // notification cancelled.
        touch(MotionEvent.ACTION_UP, 400);
        assertFalse(player.isFullPlayer);
        assertEquals(View.GONE, player.floatingLayout.getVisibility());
        assertEquals("javascript:stopVideo();", lastJs());
        assertEquals(null, notification());
    }

    @Test
    public void queueOptionsAddToFavoritesAndToAPlaylist() {
        play(0);
        // Row views are built straight from the adapter; the row at position 2 carries v2, whose
        // option button opens a popup list.
        View row = player.queueAdapter.getView(2, null, player.upNextList);
        row.findViewById(R.id.btn_option).performClick();
        ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Item 0 of the popup adds the video to favourites; item 1 instead asks by broadcast for
        // the add-to-playlist dialog, with the video as a parcelable extra.
        options.performItemClick(null, 0, 0);
        assertTrue(new FavoritesDao(app).isFavorite("v2"));

        row.findViewById(R.id.btn_option).performClick();
        options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        options.performItemClick(null, 1, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(A + "INTENT_SHOW_DIALOG_ADD_PLAYLIST", intent.getAction());
        assertEquals("v2", ((VideoObject) intent.getParcelableExtra("videoObject")).getVideoId());
    }

    @Test
    public void notificationActionsReachThePlayer() throws Exception {
        play(0);
        // Sending the pending intents directly shows they reach the player's receiver: next from
        // v0 loads v1, previous returns to v0, play/pause sends playVideo while not playing, and
        // close stops the service and cancels the notification.
        notification().actions[2].actionIntent.send();
        idle();
        assertEquals("javascript:loadVideo(\"v1\");", lastJs());
        notification().actions[0].actionIntent.send();
        idle();
        assertEquals("javascript:loadVideo(\"v0\");", lastJs());
        notification().actions[1].actionIntent.send();
        idle();
        assertEquals("javascript:playVideo();", lastJs());
        notification().actions[3].actionIntent.send();
        idle();
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertEquals(null, notification());
        // A progress callback arriving after the service stopped itself must not throw; JUnit
        // fails the test on any exception here.
        bridge().onCurrentTimeChanged(5, 60);

        int flags = -1;
        // The action receiver must be registered as not exported, so only this app can deliver the
        // notification actions to it.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver == player.actionReceiver) flags = w.flags;
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void sleepTimerClosesTheApp() throws Exception {
        play(0);
        // The duration is stored before the start broadcast; the countdown runs on sleepThread,
        // which the test joins for up to a minute before checking that it closed the app, cleared
        // the setting and stopped the service.
        settings.setSleepTimerEnabled(true);
        settings.setSleepTimerDuration(1200);
        app.sendBroadcast(new Intent(A + "INTENT_SLEEP_TIMER_START"));
        idle();
        player.sleepThread.join(60000);
        idle();
        assertEquals(A + "INTENT_SLEEP_TIMER_CLOSE_APP", lastBroadcast());
        assertFalse(settings.isSleepTimerEnabled());
        assertTrue(shadowOf(player).isStoppedBySelf());
    }

    @Test
    public void screenOffPausesOnlyWhenTheSettingSays() throws Exception {
        play(0);
        bridge().onPlayerStateChanged(1);
        idle();
        // With screen-off mode 1 the player keeps going, so the last command is still the initial
        // load.
        settings.setScreenOffMode(1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:loadVideo(\"v0\");", lastJs());

        // Mode 0 pauses on screen off and shows a dialog; the page's state 2 then turns the
        // notification action into Play and drops the ongoing flag.
        settings.setScreenOffMode(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:pauseVideo();", lastJs());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge().onPlayerStateChanged(2);
        idle();
        assertEquals("Play", notification().actions[1].title.toString());
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

        // After screen on, the notification's play action resumes playback, and state 1 brings
        // back Pause and the ongoing flag.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        notification().actions[1].actionIntent.send();
        idle();
        assertEquals("javascript:playVideo();", lastJs());
        bridge().onPlayerStateChanged(1);
        idle();
        assertEquals("Pause", notification().actions[1].title.toString());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void onDestroyReleasesWhatItTook() {
        play(0);
        View layout = player.floatingLayout;
        player.onBind(new Intent(app, PlayerServiceOnline.class));
        // Destroy must detach the overlay, unregister the action receiver, cancel the
        // notification, stop the floating service and clear hardwareReceiver.
        controller.destroy();
        assertFalse(layout.isAttachedToWindow());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(A + "ACTION_PLAY_NEXT_VIDEO")));
        assertEquals(null, notification());
        assertEquals(ServiceFloating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, player.hardwareReceiver);
    }
}
