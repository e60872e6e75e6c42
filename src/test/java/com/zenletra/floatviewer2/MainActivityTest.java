/*
 * Builds HomeActivity and MainActivity under Robolectric with a local server, acts as a user
 * would, and checks what follows: started activities, broadcasts, dialogs, toasts and the values
 * stored in AppSettings. The main looper is paused, so helpers drive it by hand. idle runs due
 * tasks, waitFor polls while background work finishes, settle lets the drawer finish moving, and
 * tapRow lays a list out so its rows exist. Robolectric gives each test a fresh application, so
 * preferences set in one test do not reach the next.
 */
package com.zenletra.floatviewer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.zenletra.floatviewer2.model.VideoObject;
import com.zenletra.floatviewer2.ui.HomeActivity;
import com.zenletra.floatviewer2.ui.MyPlaylistActivity;
import com.zenletra.floatviewer2.ui.ThemeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import unnamed.AppSettings;
import unnamed.DeviceUtils;
import unnamed.PlaylistDao;
import unnamed.PlaylistVideoDao;
import unnamed.SettingsDialog;
import unnamed.UpdateDialog;

/** The main screen as a user runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started once for the whole class on any free port, which port 0 asks for.
     */
    static StubServer server;
    final Context app = RuntimeEnvironment.getApplication();
    final AppSettings settings = new AppSettings(app);
    /**
     * Prefix shared by every custom action name sent and checked below.
     */
    static final String A = "action.zenletra.viewer.";

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before any activity is built, so the address is in place for every test.
        System.setProperty("floatviewer.server", server.address());
    }

    @Before
    public void createPicassoProvider() {
        // Robolectric creates content providers only when asked, so Picasso's is set up before
        // each test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private HomeActivity splash() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Done when the progress bar is no longer shown, or at once when auto start has already
        // finished the splash.
        waitFor(() -> home.progressBar.getVisibility() != View.VISIBLE || home.isFinishing());
        return home;
    }

    @Test
    public void splashAutoStartStoresConfigAndOpensMainScreen() throws Exception {
        // Auto start mode 1 makes the splash forward on its own. The config it stored and the
        // strVersionApp extra, whose first field is 0, are checked before the main screen is built
        // from that same intent, with no update dialog.
        settings.setAutoStartMode(1);
        assertTrue(splash().isFinishing());
        Intent intent = started();
        assertTrue(intent.getStringExtra("strVersionApp").startsWith("0;"));
        assertEquals(1, settings.getInterstitialType());
        assertEquals(1, settings.getLoadMode());
        assertEquals("Stand-in Developer", settings.getDeveloperId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Top Songs", main.getTitle().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogupdates"));
    }

    @Test
    public void splashOtherModeWaitsForTouchOrButton() throws Exception {
        HomeActivity home = splash();
        // In any other mode the splash shows its button and starts nothing until a touch on
        // mainView or a click on the button.
        assertEquals(View.VISIBLE, home.startButton.getVisibility());
        assertNull(started());
        home.mainView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        home = splash();
        home.startButton.performClick();
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Passes version as strVersionApp, null meaning no update string, then runs the tasks already
     * due after setup.
     */
    private MainActivity open(String version) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("strVersionApp", version);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return main;
    }

    private static void idle(long ms) {
        // Advances the paused looper's clock by ms and runs every task due by then; 0 runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1200 rounds of 25 ms sleep, about 30 s, each draining the looper so results posted
        // from other threads land; the final assert fails with no message if the condition never
        // held.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++, idle(0)) Thread.sleep(25);
        assertTrue(condition.getAsBoolean());
    }

    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give the drawer one second of clock, and computeScroll moves it on
        // each step.
        for (int i = 0; i < 50; i++) {
            idle(20);
            drawer.computeScroll();
        }
    }

    private static void tapRow(MainActivity main, int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        // Exact width 800 and an unspecified height, so every row is laid out and
        // findViewHolderForAdapterPosition finds the holder instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 800, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A second of clock, so work the click posted or delayed has run before the caller checks.
        idle(1000);
    }

    private void pref(String key, Object value) {
        // Only Boolean and Integer values are handled, and any other type fails the Integer cast;
        // commit writes at once, before the activity under test reads it.
        SharedPreferences.Editor editor = app.getSharedPreferences(AppSettings.PREFS, 0).edit();
        (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putInt(key, (Integer) value)).commit();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(A + action));
        idle(0);
    }

    private void assertSent(String action) {
        // Only the newest broadcast is compared, so the expected action must be the last one sent.
        assertEquals(A + action, lastBroadcast().getAction());
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent started() {
        // Takes the next started activity off the queue, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerCategoryLoadsTopTab() {
        // Switching to the search tab first makes the category tap's return to tab 0 visible.
        MainActivity main = open(null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ll_bottom_search).performClick();
        drawer.openDrawer(GravityCompat.START, false);
        // Row 2 is the Guitar category: the title, the discover URL from category_urls[2], the
        // first tab selected and the drawer closed are all checked.
        tapRow(main, R.id.recycle_view_cate, 2);
        settle(drawer);
        assertEquals("Guitar", main.getTitle().toString());
        assertEquals(app.getResources().getStringArray(R.array.category_urls)[2], main.discoverFragment.categoryUrl);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(main.discoverText.isSelected());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void settingsAndAboutRowsDoTheirJobs() throws Exception {
        MainActivity main = open(null);
        // Settings rows: 0 opens ThemeActivity, 1 shows SettingsDialog tagged dialog, and 2
        // deletes cache files, checked with a file made just before.
        tapRow(main, R.id.recycle_view_setting, 0);
        assertEquals(ThemeActivity.class.getName(), started().getComponent().getClassName());
        tapRow(main, R.id.recycle_view_setting, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SettingsDialog);
        File cached = new File(main.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        tapRow(main, R.id.recycle_view_setting, 2);
        assertFalse(cached.exists());

        String store = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // About rows: 0 the web store page, 1 a market URI, 2 a share chooser, 3 the developer
        // page with the stored id unescaped, and 4 a dialog.
        tapRow(main, R.id.recycle_view_about, 0);
        assertEquals(store, started().getDataString());
        tapRow(main, R.id.recycle_view_about, 1);
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
        tapRow(main, R.id.recycle_view_about, 2);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        settings.setDeveloperId("Dev Name");
        tapRow(main, R.id.recycle_view_about, 3);
        assertEquals("https://play.google.com/store/apps/developer?id=Dev Name", started().getDataString());
        tapRow(main, R.id.recycle_view_about, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchWithSuggestionsSubmitEmptyQueryAndReset() throws Exception {
        MainActivity main = open(null);
        main.findViewById(R.id.ll_bottom_search).performClick();
        main.searchBar.requestFocus();
        main.searchBar.setText("gui");
        // Suggestions come from the server in the background, so this polls until the list fills.
        waitFor(() -> main.suggestionsAdapter.getItemCount() > 0);
        String chosen = main.suggestionsAdapter.getItems().get(0).getQuery();
        assertTrue(chosen, chosen.startsWith("gui"));
        // Tapping a suggestion fills the bar, runs that search and empties the list.
        tapRow(main, R.id.suggestions_list, 0);
        assertEquals(chosen, main.searchBar.getText().toString());
        assertEquals(chosen, main.searchFragment.query);
        assertEquals(0, main.suggestionsAdapter.getItemCount());

        // Clear empties the query but keeps focus; searching with nothing typed only shows a
        // toast.
        main.clearButton.performClick();
        assertEquals("", main.searchQuery);
        assertTrue(main.searchBar.hasFocus());
        main.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter a keyword to search!", ShadowToast.getTextOfLatestToast());

        main.searchBar.setText("piano");
        main.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("piano", main.searchFragment.query);
        // The left action leaves search: text cleared, focus lost and the clear button gone.
        main.leftActionView.performClick();
        idle(1000);
        assertEquals("", main.searchBar.getText().toString());
        assertFalse(main.searchBar.hasFocus());
        assertEquals(View.GONE, main.clearButton.getVisibility());
        assertTrue(main.searchFragment.canExitSearch());
    }

    @Test
    public void backClosesDrawerShowsPlayerOrAsksToExit() {
        MainActivity main = open(null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, and the first back only closes it, showing no
        // dialog.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // Player mode 1 makes back send INTENT_FLOAT_SHOW with showFloat 1; the mode is reset so
        // the next back reaches the exit dialog.
        settings.setPlayerMode(1);
        main.onBackPressed();
        assertSent("INTENT_FLOAT_SHOW");
        assertEquals(1, lastBroadcast().getIntExtra("showFloat", 0));
        settings.setPlayerMode(0);

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Confirming exit finishes the activity and marks the app as not visible.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
        assertFalse(settings.isAppVisible());

        // With ad_free set, a notification count of 1 makes back go home, while 0 sends
        // ACTION_NOTIFICATION_CLOSE and finishes.
        pref("ad_free", true);
        pref("notification_count", 1);
        MainActivity free = open(null);
        free.onBackPressed();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        pref("notification_count", 0);
        free.onBackPressed();
        assertSent("ACTION_NOTIFICATION_CLOSE");
        idle(0);
        assertTrue(free.isFinishing());
    }

    @Test
    public void playerAddToPlaylistOpensOneDialogAndCreateHoldsTheVideo() {
        open(null);
        VideoObject video = new VideoObject();
        video.setVideoId("v1");
        // Counts the shown dialogs so the assert proves the broadcast opened exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        app.sendBroadcast(new Intent(A + "INTENT_SHOW_DIALOG_ADD_PLAYLIST").putExtra("videoObject", video));
        idle(0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        // The neutral button opened a create dialog whose focused view is the name field; its
        // positive button makes playlist 1 holding v1.
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.getCurrentFocus()).setText("Road");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Road", new PlaylistDao(app).getPlaylist(1).getName());
        assertTrue(new PlaylistVideoDao(app).contains(1, "v1"));
    }

    @Test
    public void backOnSearchResetsAndOnMoreLeavesFavoritesFirst() {
        MainActivity main = open(null);
        main.findViewById(R.id.ll_bottom_search).performClick();
        main.searchBar.setText("piano");
        main.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first back on search only resets the query; the second shows the exit dialog.
        main.onBackPressed();
        assertEquals("", main.searchQuery);
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Reset so the later null check sees only dialogs shown after this point.
        ShadowDialog.reset();

        // Tab 2 is More: playlists opens MyPlaylistActivity, and back from favorites returns to
        // the history view without a dialog.
        main.viewPager.setCurrentItem(2);
        assertTrue(main.moreText.isSelected());
        main.moreFragment.getView().findViewById(R.id.btn_more_playlists).performClick();
        assertEquals(MyPlaylistActivity.class.getName(), started().getComponent().getClassName());
        main.moreFragment.getView().findViewById(R.id.btn_more_favorites).performClick();
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.moreFragment.historyView.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeChangeReachesTheOpenScreen() {
        MainActivity main = open(null);
        // Index 4 of the style list is stored, and the broadcast then makes the open screen
        // repaint its toolbar and status bar with it.
        settings.setColorStyle(DeviceUtils.getColorStyles().get(4));
        send("INTENT_CHANGE_COLOR_STYLE");
        int color = DeviceUtils.getColorStyles().get(4).getPrimaryColor();
        assertEquals(color, ((ColorDrawable) main.toolbar.getBackground()).getColor());
        assertEquals(DeviceUtils.getColorStyles().get(4).getStatusBarColor(), main.getWindow().getStatusBarColor());
    }

    @Test
    public void settingsDialogValuesReachThePlayersBroadcasts() {
        MainActivity main = open(null);
        tapRow(main, R.id.recycle_view_setting, 1);
        // SettingsDialog ids are index plus one: id 4 stores size 3, timer id 3 is the 30 minute
        // row at 1,800,000 ms, and id 1 is Off.
        Dialog dialog = ((SettingsDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_floating_size)).check(4);
        assertEquals(3, settings.getFloatingSize());
        assertSent("INTENT_PLAYER_SIZE_CHANGED");
        RadioGroup timer = dialog.findViewById(R.id.rg_sleep_timer);
        timer.check(3);
        assertTrue(settings.isSleepTimerEnabled());
        assertEquals(30 * 60000, settings.getSleepTimerDuration());
        assertSent("INTENT_SLEEP_TIMER_START");
        timer.check(1);
        assertFalse(settings.isSleepTimerEnabled());
        assertSent("INTENT_SLEEP_TIMER_END");
        ((CheckBox) dialog.findViewById(R.id.cb_home_key)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_screen_off)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_auto_start)).setChecked(true);
        assertEquals(1, settings.getHomeKeyMode());
        assertEquals(1, settings.getScreenOffMode());
        assertEquals(1, settings.getAutoStartMode());
    }

    @Test
    public void updateDialogForNonZeroFirstField() {
        // The first field, 2, is non-zero, so the update dialog tagged dialogupdates shows and
        // cannot be cancelled.
        MainActivity main = open("2;Float Viewer 2;Fixes");
        UpdateDialog update = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("dialogupdates");
        assertFalse(update.isCancelable());
        AlertDialog dialog = (AlertDialog) update.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), started().getDataString());
    }

    @Test
    public void adPathsEndWithoutAnAd() {
        // Banner type 1, interstitial type 2 and start_app_type 3, the last written straight to
        // preferences.
        settings.setBannerType(1);
        settings.setInterstitialType(2);
        pref("start_app_type", 3);
        MainActivity main = open(null);
        // The banner container gets one child but stays hidden, and no loading dialog is left
        // showing.
        assertEquals(1, main.bannerFooter.getChildCount());
        assertEquals(View.GONE, main.bannerFooter.getVisibility());
        assertFalse(main.loadingDialog.isShowing());
        tapRow(main, R.id.recycle_view_cate, 1);
        // After the category tap no ad is allowed; the two ad broadcasts then leave one launch
        // counted and the banner removed.
        assertFalse(MainActivity.adAllowed);
        send("INTENT_SHOW_ADS_BACK_PLAYER");
        send("INTENT_HIDDEN_ADS_WHEN_PLAYING");
        assertEquals(1, settings.getLaunchCount());
        assertEquals(0, main.bannerFooter.getChildCount());
    }

    @Test
    public void baseBroadcastsKeysAndHomeActOnTheActivity() {
        MainActivity main = open(null);
        // One lock broadcast locks the screen in portrait.
        send("INTENT_LOCK_SCREEN");
        assertTrue(main.isScreenLocked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        send("INTENT_LOCK_SCREEN");
        // After a second lock and a full screen change, the lock is off and the screen is
        // landscape; with landscape qualifiers, the next change goes back to portrait.
        send("INTENT_CHANGE_FULL_SCREEN");
        assertFalse(main.isScreenLocked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        send("INTENT_CHANGE_FULL_SCREEN");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // Volume up is consumed and reported by INTENT_VOLUME_CHANGE.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertSent("INTENT_VOLUME_CHANGE");

        assertTrue(settings.isAppVisible());
        // A close-system-dialogs broadcast with reason homekey marks the app not visible.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        assertFalse(settings.isAppVisible());

        // The sleep timer's close broadcast finishes the activity.
        send("INTENT_SLEEP_TIMER_CLOSE_APP");
        assertTrue(main.isFinishing());
    }
}
