/*
 * Runs the online list screens under Robolectric once per load mode, against a StubServer that
 * lives for the whole class. Each test opens an activity through an intent extra, then calls
 * scrollAll to pump the main looper and scroll until the expected number of rows has arrived. It
 * then checks the row ids, the broadcast sent when a row is tapped, the activity started by a tap,
 * and the empty view shown for a query with no results. setUp writes the load mode into
 * AppSettings before any activity is built.
 */
package com.zenletra.floatviewer2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.MainActivity;
import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.ChannelObject;
import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.model.VideoObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;
import unnamed.AppSettings;
import unnamed.RowAdapter;

/** The online lists, in load mode 1 (parser service) and 2 (on the device), against the stand-in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OnlineListsTest {
    /**
     * Shared by every test and by both modes: startServer creates it once before the first test
     * and stopServer stops it after the last one.
     */
    static StubServer server;
    /**
     * Robolectric's application for the current test; intents are built against it and its shadow
     * records the broadcasts and started activities that the tests read back.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Either 1 or 2, taken from modes(); the constructor stores it and setUp saves it in
     * AppSettings.
     */
    final int mode;

    /**
     * Each Object[] is one constructor argument list, so every test runs twice, and each run is
     * labelled by its mode, for example "mode 2".
     */
    @Parameters(name = "mode {0}")
    public static List<Object[]> modes() {
        return Arrays.asList(new Object[]{1}, new Object[]{2});
    }

    public OnlineListsTest(int mode) {
        this.mode = mode;
    }

    /**
     * The address goes into the floatviewer.server system property once, before any activity is
     * opened; the tests themselves never read it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("floatviewer.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The OS creates the manifest's providers before the app runs; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Saves this run's mode before open() builds any screen, so each test starts from the
        // parameter and not from whatever the previous run left in the settings.
        new AppSettings(app).setLoadMode(mode);
    }

    /**
     * Sleeps for real first, so background threads get time to progress, then advances the paused
     * main looper's clock by the same ms so messages posted or due within that span run.
     */
    static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the first page, then scrolls to the end until the list holds `count` rows and stays so. */
    static List<?> scrollAll(RecyclerView list, View progress, int count) throws InterruptedException {
        // The cast requires the list's adapter to be a RowAdapter; getItems is read again every
        // round because its contents change while pages arrive.
        RowAdapter<?> adapter = (RowAdapter<?>) list.getAdapter();
        // Runs at most 1500 rounds of 20 ms, about 30 s, and leaves early only when stable reaches
        // 10, meaning the done condition held for ten rounds in a row, about 200 ms.
        for (int i = 0, stable = 0; i < 1500 && stable < 10; i++) {
            idle(20);
            List<?> items = adapter.getItems();
            // A null item or a visible progress view keeps done false, even when the size already
            // equals count; any such round resets the streak to 0.
            boolean done = items.size() == count && !items.contains(null) && progress.getVisibility() != View.VISIBLE;
            stable = done ? stable + 1 : 0;
            // Scrolls to the last row only when every item is present; while a null is in the
            // list, the position is left where it is.
            if (!items.isEmpty() && !items.contains(null)) list.scrollToPosition(items.size() - 1);
        }
        // After a time-out this reports the last size seen; a list that overshoots count also
        // fails here.
        assertEquals(count, adapter.getItems().size());
        return adapter.getItems();
    }

    /**
     * Scrolls the row into view and gives the looper 20 ms to bind it; a holder that is still
     * unbound comes back null, so the row must be reachable in that time.
     */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * VideoObject rows give getVideoId and every other item is cast to PlaylistObject, so a list
     * of any other type throws ClassCastException.
     */
    static List<String> ids(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) out.add(o instanceof VideoObject ? ((VideoObject) o).getVideoId() : ((PlaylistObject) o).getId());
        return out;
    }

    /**
     * Both ends are inclusive: range("pianovid%04d", 1, 3) gives pianovid0001, pianovid0002 and
     * pianovid0003.
     */
    static List<String> range(String prefix, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(String.format(prefix, i));
        return out;
    }

    /**
     * Waits up to 1500 rounds of 20 ms for view_empty to show, then checks its "No result" text
     * and that progressbar is GONE; root must contain all three ids.
     */
    static void assertEmpty(View root) throws InterruptedException {
        for (int i = 0; i < 1500 && root.findViewById(R.id.view_empty).getVisibility() != View.VISIBLE; i++) idle(20);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_empty).getVisibility());
        assertEquals("No result", ((TextView) root.findViewById(R.id.txt_empty)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.progressbar).getVisibility());
    }

    <T extends Activity> T open(Class<T> type, String key, Object extra) {
        // Only String and Parcelable extras are handled; any other non-String value is cast to
        // Parcelable and throws.
        Intent intent = new Intent(app, type);
        if (extra instanceof String) intent.putExtra(key, (String) extra);
        else intent.putExtra(key, (android.os.Parcelable) extra);
        // setup() drives the activity through create, start and resume before returning, so its
        // first load may already be under way.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The newest broadcast recorded for the application; this throws if nothing has been sent yet.
     */
    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void artistPagesPlayTappedVideoOpenAuthorAndEmptyAnswer() throws Exception {
        VideoByArtistsActivity screen = open(VideoByArtistsActivity.class, "artists", "Piano Corner");
        // 14 rows are expected, and the next line requires them in id order, pianovid0001 to
        // pianovid0014.
        List<?> videos = scrollAll(screen.recyclerView, screen.progressBar, 14);
        assertEquals(range("pianovid%04d", 1, 14), ids(videos));
        assertEquals(View.GONE, screen.emptyView.getVisibility());

        // Row 3 is the fourth video; the broadcast carries that index together with the full
        // loaded list, not just the tapped item.
        row(screen.recyclerView, 3).performClick();
        Intent play = lastBroadcast();
        assertEquals("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED", play.getAction());
        assertEquals(3, play.getIntExtra("videoPosition", -1));
        assertEquals(ids(videos), ids(play.getParcelableArrayListExtra("videoLists")));
        // Row 13 is the last of the 14; its author link must start another VideoByArtistsActivity
        // carrying the same artist string.
        row(screen.recyclerView, 13).findViewById(R.id.txt_author).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoByArtistsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Piano Corner", opened.getStringExtra("artists"));

        // A separate activity with a query that has no results; its view_root is what must turn
        // empty.
        assertEmpty(open(VideoByArtistsActivity.class, "artists", "nothing like this").findViewById(R.id.view_root));
    }

    @Test
    public void playlistPagesPlayTappedVideoAndEmptyAnswer() throws Exception {
        PlaylistObject playlist = new PlaylistObject();
        playlist.setId("PLpianobasics01");
        playlist.setTitle("Piano Basics");
        VideoByPlaylistIdActivity screen = open(VideoByPlaylistIdActivity.class, "playlistObject", playlist);
        // The title comes from the parcelled playlist, before any rows have loaded.
        assertEquals("Piano Basics", screen.getTitle().toString());
        List<?> videos = scrollAll(screen.recyclerView, screen.progressBar, 12);
        // The expected order is the list's own order, not id order; it holds 12 ids, with
        // pianovid0008 and pianovid0009 absent.
        assertEquals(Arrays.asList("pianovid0001", "pianovid0002", "pianovid0003", "pianovid0013", "pianovid0004", "pianovid0007",
                "pianovid0014", "pianovid0010", "pianovid0011", "pianovid0006", "pianovid0012", "pianovid0005"), ids(videos));

        row(screen.recyclerView, 0).performClick();
        assertEquals(0, lastBroadcast().getIntExtra("videoPosition", -1));
        // The whole loaded list of 12 travels with a tap on row 0.
        assertEquals(12, lastBroadcast().getParcelableArrayListExtra("videoLists").size());

        // Reuses the same object with a different id, which must lead to the empty view.
        playlist.setId("PLnosuchlist");
        assertEmpty(open(VideoByPlaylistIdActivity.class, "playlistObject", playlist).findViewById(R.id.view_root));
    }

    @Test
    public void channelTabsPageAndEmptyAnswer() throws Exception {
        ChannelObject channel = new ChannelObject();
        channel.setId("UCguitarhub0001");
        channel.setName("Guitar Hub");
        DetailChannelActivity screen = open(DetailChannelActivity.class, "channelObject", channel);
        assertEquals("Guitar Hub", ((TextView) screen.findViewById(R.id.txt_channel_name)).getText().toString());
        // Fragment 0 is read as the videos tab and fragment 1 as the playlists tab, in the
        // fragment manager's order.
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        View videosTab = tabs.get(0).getView(), playlistsTab = tabs.get(1).getView();
        assertEquals(range("guitarvid%03d", 1, 12),
                ids(scrollAll(videosTab.findViewById(R.id.recycle_view), videosTab.findViewById(R.id.progressbar), 12)));
        // 2 playlists only: the playlist tab's continuation is not asked for
        assertEquals(Arrays.asList("PLguitarchords", "PLguitarsongs1"),
                ids(scrollAll(playlistsTab.findViewById(R.id.recycle_view), playlistsTab.findViewById(R.id.progressbar), 2)));

        // For this id, every tab the manager holds must reach the empty view, not just the first
        // tab.
        channel.setId("UCnobody");
        screen = open(DetailChannelActivity.class, "channelObject", channel);
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) assertEmpty(tab.getView());
    }

    @Test
    public void channelByAuthorNamePagesPlaylistsAndOpensOne() throws Exception {
        ChannelObject channel = new ChannelObject();
        // The id field holds an author name here rather than a channel id; the playlists tab still
        // has to load 6 entries.
        channel.setId("Piano Corner");
        DetailChannelActivity screen = open(DetailChannelActivity.class, "channelObject", channel);
        View playlistsTab = screen.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView list = playlistsTab.findViewById(R.id.recycle_view);
        assertEquals(6, scrollAll(list, playlistsTab.findViewById(R.id.progressbar), 6).size());
        // Row 5 is the last playlist; tapping it must start VideoByPlaylistIdActivity with that
        // playlist parcelled under playlistObject.
        row(list, 5).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoByPlaylistIdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PLpianolong001", opened.<PlaylistObject>getParcelableExtra("playlistObject").getId());

    }

    @Test
    public void searchFillsBothTabsAndCategoryFillsTopTab() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("strVersionApp", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the first category load 20 ms before the top list is polled.
        idle(20);
        View top = main.discoverFragment.getView();
        // category 0 at start: "Top Songs"
        assertEquals(Arrays.asList("pianovid0006", "guitarvid003", "guitarvid012", "kitchenvid04"),
                ids(scrollAll(top.findViewById(R.id.recycle_view), top.findViewById(R.id.progressbar), 4)));
        // Loads entry 3 of category_urls under the title "Jazz"; the same top list must then
        // settle at exactly 2 rows.
        main.discoverFragment.loadCategory(app.getResources().getStringArray(R.array.category_urls)[3], "Jazz");
        assertEquals(Arrays.asList("pianovid0008", "kitchenvid08"),
                ids(scrollAll(top.findViewById(R.id.recycle_view), top.findViewById(R.id.progressbar), 2)));

        // A single search fills both tab views at once, so both are polled before any tab is
        // selected.
        main.performSearch("guitar");
        View videos = main.searchFragment.videosView, playlists = main.searchFragment.playlistsView;
        assertEquals(range("guitarvid%03d", 1, 12),
                ids(scrollAll(videos.findViewById(R.id.recycle_view), videos.findViewById(R.id.progressbar), 12)));
        assertEquals(Arrays.asList("PLguitarchords", "PLguitarsongs1"),
                ids(scrollAll(playlists.findViewById(R.id.recycle_view), playlists.findViewById(R.id.progressbar), 2)));
        // Selecting tab 1 shows the playlists view and hides the videos view.
        main.searchFragment.tabLayout.getTabAt(1).select();
        assertEquals(View.VISIBLE, playlists.getVisibility());
        assertEquals(View.GONE, videos.getVisibility());

        // A search with no results must turn both views empty.
        main.performSearch("nothing like this");
        assertEmpty(videos);
        assertEmpty(playlists);
    }
}
