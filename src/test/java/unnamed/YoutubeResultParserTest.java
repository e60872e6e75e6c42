/*
 * Runs each list job of YoutubeResultParser through the online calls and through on-device parsing
 * of fetched pages, and checks that both yield the same rows in the same order. A StubServer
 * serves the pages; setUp points the floatviewer.server property at it and tearDown clears it. The
 * helper all pages through a job by feeding each result's next page URL back in, and row flattens
 * each item into one comparable string. Further tests cover a query with no match, an unreachable
 * service and search suggestions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Every list job in both load modes (1: parser service, 2: on the device) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeResultParserTest {
    private StubServer server;
    private Context ctx;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The code under test reads its service address from this property, as the
        // unreachable-service test shows by swapping it.
        System.setProperty("floatviewer.server", server.address());
        ctx = RuntimeEnvironment.getApplication();
        settings = new AppSettings(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so no later test reaches a stopped server through it.
        System.clearProperty("floatviewer.server");
    }

    /**
     * Serves as both callback kinds, appending whatever arrives and keeping the last next page
     * URL.
     */
    static class Page implements YoutubeResultParser.VideoCallback, YoutubeResultParser.PlaylistCallback {
        final List<Object> items = new ArrayList<>();
        String next;

        @Override
        public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageUrl) {
            items.addAll(videos);
            next = nextPageUrl;
        }

        @Override
        public void onPlaylistsLoaded(ArrayList<PlaylistObject> playlists, String nextPageUrl) {
            items.addAll(playlists);
            next = nextPageUrl;
        }
    }

    interface Step {
        void load(String next, Page page);
    }

    /** The first page (next == null), then each next page until there is none; one row per item. */
    static List<String> all(Step step) {
        List<String> rows = new ArrayList<>();
        String next = null;
        do {
            Page page = new Page();
            step.load(next, page);
            for (Object o : page.items) rows.add(row(o));
            next = page.next;
        } while (!TextUtils.isEmpty(next) && rows.size() < 100);
        return rows;
    }

    /**
     * Fields joined by | let whole result lists be compared as strings; a playlist row has four
     * fields, a video row five.
     */
    static String row(Object o) {
        if (o instanceof PlaylistObject) {
            PlaylistObject p = (PlaylistObject) o;
            return p.getId() + "|" + p.getTitle() + "|" + p.getAuthor() + "|" + p.getVideoCount();
        }
        VideoObject v = (VideoObject) o;
        return v.getVideoId() + "|" + v.getTitle() + "|" + v.getDuration() + "|" + v.getViewCount() + "|" + v.getDate();
    }

    /** The page as the app hands it to the parsers: through PageLoader, back on the main thread. */
    String ready(String page) {
        final String[] out = new String[1];
        // The callback runs on the main looper, so idling it fills out[0]; null comes back if the
        // callback never ran.
        new PageLoader(ctx).loadPage(page, url -> out[0] = url);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    @Test
    public void searchVideos_bothModesPageThroughTheMatches() {
        final String url = ParamParser.buildSearchUrl(settings, "piano");
        List<String> online = all((next, page) -> {
            if (next == null) YoutubeResultParser.searchVideos(ctx, url, page);
            else YoutubeResultParser.fetchNextVideos(ctx, url, next, page);
        });
        List<String> device = all((next, page) -> {
            // Device mode fetches the page, passes it through ready and parses it here; later
            // pages go through the continuation parser.
            if (next == null) YoutubeResultParser.parseSearchVideosFromHtml(ctx, url, ready(ContentPacker.fetchPage(ctx, url)), page);
            else YoutubeResultParser.parseVideoContinuation(ctx, url, next, page);
        });
        assertEquals(14, online.size());
        // A video row reads id, title, duration in seconds, views and date text.
        assertEquals("pianovid0001|Piano Lesson One|245|1234567|3 years ago", online.get(0));
        assertEquals("pianovid0014|Piano Pedal Basics|199|8031|1 week ago", online.get(13));
        // Equal lists mean both modes give the same rows in the same order across every page.
        assertEquals(online, device);

        Page first = new Page();
        YoutubeResultParser.parseSearchVideosFromHtml(ctx, url, ready(ContentPacker.fetchPage(ctx, url)), first);
        VideoObject video = (VideoObject) first.items.get(0);
        assertEquals("Piano Corner", video.getAuthor());
        // Thumbnail URLs start with the running server's address followed by the video id.
        assertTrue(video.getThumbnail().startsWith(server.address() + "/vi/pianovid0001/"));
    }

    @Test
    public void searchPlaylists_bothModes_rawPageIsNormalized() {
        final String url = ParamParser.buildSearchUrl(settings, "piano");
        List<String> online = all((next, page) -> {
            if (next == null) YoutubeResultParser.searchPlaylists(ctx, url, page);
            else YoutubeResultParser.fetchNextPlaylists(ctx, url, next, page);
        });
        List<String> device = all((next, page) -> {
            // Unlike the video parsers, the playlist parser is given the fetched page as is,
            // without ready.
            if (next == null) YoutubeResultParser.parseSearchPlaylistsFromHtml(ctx, url, ContentPacker.fetchPage(ctx, url), page);
            else YoutubeResultParser.parsePlaylistContinuation(ctx, url, next, page);
        });
        assertEquals(6, online.size());
        assertEquals("PLpianobasics01|Piano Basics|Piano Corner|12", online.get(0));
        assertEquals("PLpianolong001|Piano Long Sessions|Piano Corner|2", online.get(5));
        assertEquals(online, device);

        Page plain = new Page(), mix = new Page();
        String page = ContentPacker.fetchPage(ctx, url);
        YoutubeResultParser.parseSearchPlaylistsFromHtml(ctx, url, page, plain);
        // The first playlist's count text is swapped for one the parser reads as 50; the row
        // changes, but the item count and next page stay the same.
        YoutubeResultParser.parseSearchPlaylistsFromHtml(ctx, url, page.replace("simpleText\\x22\\x3a\\x2212\\x22", "simpleText\\x22\\x3a\\x2250\\x2b\\x22"), mix);
        assertEquals("PLpianobasics01|Piano Basics|Piano Corner|50", row(mix.items.get(0)));
        assertEquals(plain.items.size(), mix.items.size());
        assertEquals(plain.next, mix.next);
    }

    @Test
    public void playlistVideos_bothModes() {
        final String id = "PLpianobasics01";
        List<String> online = all((next, page) -> {
            if (next == null) YoutubeResultParser.fetchPlaylistVideos(ctx, id, page);
            else YoutubeResultParser.fetchNextPlaylistVideos(ctx, next, page);
        });
        List<String> device = all((next, page) -> {
            if (next == null) YoutubeResultParser.parsePlaylistVideosFromHtml(ctx, ready(ContentPacker.fetchPage(ctx, ParamParser.buildPlaylistUrl(settings, id))), id, page);
            else YoutubeResultParser.parsePlaylistVideoContinuation(ctx, next, page);
        });
        assertEquals(12, online.size());
        // Playlist listings carry no views or date, so the row shows 0 and an empty date field.
        assertEquals("pianovid0001|Piano Lesson One|245|0|", online.get(0));
        assertEquals("pianovid0005|Moonlight Sonata Slow Piano|3723|0|", online.get(11));
        assertEquals(online, device);
    }

    @Test
    public void channelVideosAndPlaylists_bothModes_byIdOrName() {
        // The online and device paths get the channel by different keys, id for one and name for
        // the other, and swap again for playlists; both must reach the same channel.
        final String id = "UCpianocorner01", name = "Piano Corner";
        List<String> online = all((next, page) -> {
            if (next == null) YoutubeResultParser.fetchChannelVideos(ctx, id, page);
            else YoutubeResultParser.fetchNextChannelVideos(ctx, next, page);
        });
        List<String> device = all((next, page) -> {
            if (next == null) YoutubeResultParser.parseChannelVideosFromHtml(ctx, name, page);
            else YoutubeResultParser.parseGridVideoContinuation(ctx, next, page);
        });
        assertEquals(14, online.size());
        assertEquals("pianovid0005|Moonlight Sonata Slow Piano|3723|4520331|1 year ago", online.get(4));
        assertEquals(online, device);

        online = all((next, page) -> {
            if (next == null) YoutubeResultParser.fetchChannelPlaylists(ctx, name, page);
            else YoutubeResultParser.fetchNextChannelPlaylists(ctx, next, page);
        });
        device = all((next, page) -> {
            if (next == null) YoutubeResultParser.parseChannelPlaylistsFromHtml(ctx, id, page);
            else YoutubeResultParser.parseGridPlaylistContinuation(ctx, next, page);
        });
        assertEquals(6, online.size());
        // Channel playlist rows have no author, so the third field is empty.
        assertEquals("PLpianorelax001|Piano Relax||3", online.get(1));
        assertEquals(online, device);
    }

    @Test
    public void noMatch_givesEmptyListWithoutNextPage() {
        // A query the server has no match for.
        final String url = ParamParser.buildSearchUrl(settings, "zzzz nothing");
        Page online = new Page(), device = new Page();
        YoutubeResultParser.searchVideos(ctx, url, online);
        YoutubeResultParser.parseSearchVideosFromHtml(ctx, url, ready(ContentPacker.fetchPage(ctx, url)), device);
        assertTrue(online.items.isEmpty() && device.items.isEmpty());
        assertTrue(TextUtils.isEmpty(online.next) && TextUtils.isEmpty(device.next));
    }

    @Test
    public void unreachableService_givesEmptyLists() {
        // The property now names port 1 on the loopback address, where the test expects no
        // service; every call below must return normally and add nothing.
        System.setProperty("floatviewer.server", "http://127.0.0.1:1");
        String url = ParamParser.buildSearchUrl(settings, "piano"), next = url + "&pbj=1&ctoken=s.5";
        // One page collects from every call, so a single emptiness check covers them all.
        Page p = new Page();
        YoutubeResultParser.searchVideos(ctx, url, p);
        YoutubeResultParser.searchPlaylists(ctx, url, p);
        YoutubeResultParser.fetchNextVideos(ctx, url, next, p);
        YoutubeResultParser.fetchNextPlaylists(ctx, url, next, p);
        YoutubeResultParser.fetchPlaylistVideos(ctx, "PLpianobasics01", p);
        YoutubeResultParser.fetchNextPlaylistVideos(ctx, next, p);
        YoutubeResultParser.fetchChannelVideos(ctx, "UCpianocorner01", p);
        YoutubeResultParser.fetchNextChannelVideos(ctx, next, p);
        YoutubeResultParser.fetchChannelPlaylists(ctx, "UCpianocorner01", p);
        YoutubeResultParser.fetchNextChannelPlaylists(ctx, next, p);
        YoutubeResultParser.parseSearchVideosFromHtml(ctx, url, ready(ContentPacker.fetchPage(ctx, url)), p);
        YoutubeResultParser.parseSearchPlaylistsFromHtml(ctx, url, ContentPacker.fetchPage(ctx, url), p);
        YoutubeResultParser.parsePlaylistVideosFromHtml(ctx, ready(ContentPacker.fetchPage(ctx, url)), "PLpianobasics01", p);
        YoutubeResultParser.parseVideoContinuation(ctx, url, next, p);
        YoutubeResultParser.parsePlaylistContinuation(ctx, url, next, p);
        YoutubeResultParser.parsePlaylistVideoContinuation(ctx, next, p);
        YoutubeResultParser.parseChannelVideosFromHtml(ctx, "UCpianocorner01", p);
        YoutubeResultParser.parseChannelPlaylistsFromHtml(ctx, "UCpianocorner01", p);
        YoutubeResultParser.parseGridVideoContinuation(ctx, next, p);
        YoutubeResultParser.parseGridPlaylistContinuation(ctx, next, p);
        assertTrue(p.items.isEmpty());
        // Suggestions also come back empty while the service is unreachable.
        assertTrue(SuggestionParser.parse("piano").isEmpty());
    }

    @Test
    public void suggestions_followTheTypedPrefix() {
        List<SuggestionItem> items = SuggestionParser.parse("Piano L");
        assertEquals(4, items.size());
        // The typed prefix is matched without regard to case: Piano L returns queries starting
        // with piano l.
        for (SuggestionItem item : items) assertTrue(item.getQuery(), item.getQuery().startsWith("piano l"));
        assertEquals("guitar tuning guide", SuggestionParser.parse("guitar t").get(0).getQuery());
    }
}
