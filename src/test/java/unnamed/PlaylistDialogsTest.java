/*
 * Drives the playlist and favorites dialogs under Robolectric by pressing their buttons, then
 * checks the stores, the toasts shown and the refresh broadcasts sent. Every helper acts on the
 * latest dialog, so a test must open or reach a dialog before it presses. After each press the
 * main looper is idled, so posted work such as a follow-up dialog or a toast lands before the next
 * assertion. Playlist ids are expected to start at 1, so each test relies on starting from an
 * empty store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The playlist/favorites dialogs as the player and the screens call them, over the real store. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {
    /**
     * These store objects read what the dialogs write, so assertions see each dialog's effect
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaylistDao playlists = new PlaylistDao(app);
    private final FavoritesDao videos = new FavoritesDao(app);
    /** The screens' themed context the dialogs are built in. */
    private final ContextThemeWrapper ui = new ContextThemeWrapper(app, R.style.AppTheme);

    /**
     * Each id gets its own thumbnail URL, which lets the tests tell which video a playlist shows
     * as its thumbnail.
     */
    static VideoObject video(String id) {
        VideoObject v = new VideoObject();
        v.setVideoId(id);
        v.setTitle("Title " + id);
        v.setThumbnail("http://127.0.0.1/" + id + ".jpg");
        return v;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's name field (when text is given) and presses a button. */
    private void press(int button, String text) {
        // The text goes into the first EditText found before the click, so the button's action
        // sees the typed name.
        AlertDialog d = dialog();
        if (text != null) ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        d.getButton(button).performClick();
        // Runs what the click posted, such as a retry dialog, a toast or a broadcast, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first view of the given type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Counts every broadcast with this action sent since the test began, so the totals asserted
     * below are cumulative.
     */
    private int refreshes(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
        return n;
    }

    private void newPlaylist(String name) {
        PlaylistDialogs.showNewPlaylistDialog(ui);
        press(DialogInterface.BUTTON_POSITIVE, name);
    }

    @Test
    public void newPlaylistRefusesEmptyAndTakenNames() {
        // Surrounding spaces are trimmed from the name; the blank name below trims to nothing and
        // is refused.
        newPlaylist("  Mix  ");
        PlaylistEntry mix = playlists.getPlaylists().get(0);
        assertEquals("Mix", mix.getName());
        assertEquals(0, mix.getVideoCount());
        assertEquals(1, refreshes("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));

        Dialog first = dialog();
        newPlaylist("   ");
        assertEquals("Invalid playlist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() != first && dialog().isShowing()); // a fresh dialog to retry in
        // The retry dialog refuses a name already taken, and no second playlist is stored.
        press(DialogInterface.BUTTON_POSITIVE, "Mix");
        assertEquals("Playlist Mix already existed. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlists.getPlaylists().size());
    }

    @Test
    public void addToPlaylistLinksOnceAndCreateStartsWithTheVideo() {
        VideoObject a = video("a");
        PlaylistDialogs.showAddToPlaylistDialog(ui, a);
        press(DialogInterface.BUTTON_POSITIVE, null);
        assertEquals("No item selected, Please try again!", ShadowToast.getTextOfLatestToast());

        // Create from the add dialog: the new playlist holds the video.
        PlaylistDialogs.showAddToPlaylistDialog(ui, a);
        // The neutral button opens the create dialog; its positive press makes playlist 1 already
        // holding the video and moves the next id to 2.
        press(DialogInterface.BUTTON_NEUTRAL, null);
        press(DialogInterface.BUTTON_POSITIVE, "Road");
        PlaylistEntry road = playlists.getPlaylist(1);
        assertEquals("Road", road.getName());
        assertEquals(1, road.getVideoCount());
        assertEquals(a.getThumbnail(), road.getThumbnail());
        assertEquals("a", videos.queryByPlaylist(1).get(0).getVideoId());
        assertEquals(2, new AppSettings(app).getNextPlaylistId());

        newPlaylist("Empty");
        VideoObject b = video("b");
        // Both rounds pick row 1 of the two playlists, Empty; the second round finds the link
        // already there and only toasts, so the count stays 1.
        for (int round = 0; round < 2; round++) {
            PlaylistDialogs.showAddToPlaylistDialog(ui, b);
            ListView list = (ListView) find(dialog().getWindow().getDecorView(), ListView.class);
            assertEquals(2, list.getAdapter().getCount());
            list.performItemClick(null, 1, 1);
            press(DialogInterface.BUTTON_POSITIVE, null);
        }
        assertEquals("Video already exists in Playlist Empty", ShadowToast.getTextOfLatestToast());
        PlaylistEntry empty = playlists.getPlaylist(2);
        assertEquals(1, empty.getVideoCount());
        assertEquals(b.getThumbnail(), empty.getThumbnail());
        // Adding links the video to playlist 2 and also stores it among the videos, so both stores
        // must change.
        assertTrue(new PlaylistVideoDao(app).contains(2, "b"));
        assertTrue(videos.contains("b"));
    }

    @Test
    public void renameRefusesTakenNameAndDeleteRemovesPlaylist() {
        newPlaylist("One");
        newPlaylist("Two");
        PlaylistDialogs.showRenamePlaylistDialog(ui, playlists.getPlaylist(1));
        press(DialogInterface.BUTTON_POSITIVE, "Two");
        assertEquals("Playlist Two already existed. Please try again", ShadowToast.getTextOfLatestToast());
        PlaylistDialogs.showRenamePlaylistDialog(ui, playlists.getPlaylist(1));
        press(DialogInterface.BUTTON_POSITIVE, "Uno");
        assertEquals("Uno", playlists.getPlaylist(1).getName());

        PlaylistDialogs.showDeleteDialog(ui, playlists.getPlaylist(1));
        press(DialogInterface.BUTTON_NEGATIVE, null);
        assertEquals(2, playlists.getPlaylists().size());
        PlaylistDialogs.showDeleteDialog(ui, playlists.getPlaylist(1));
        press(DialogInterface.BUTTON_POSITIVE, null);
        assertNull(playlists.getPlaylist(1));
        assertEquals("Two", playlists.getPlaylists().get(0).getName());
        // Four refreshes: two creations, one rename and one deletion; the refused rename and the
        // cancelled delete send none.
        assertEquals(4, refreshes("action.zenletra.viewer.ACTION_REFRESH_MYPLAYLIST"));
    }

    @Test
    public void favoritesAddOnceAndKeepHistory() {
        VideoObject played = video("p");
        // A video already in the history, as the player stores it, before it becomes a favorite.
        played.setHistoryOrder(1);
        videos.insert(played);
        PlaylistDialogs.addToFavorites(app, video("p")); // a fresh copy, as a list row hands it
        assertEquals("Video added to favorites successfully", ShadowToast.getTextOfLatestToast());
        PlaylistDialogs.addToFavorites(app, video("p"));
        assertEquals("This video already exists in the favorites", ShadowToast.getTextOfLatestToast());
        PlaylistDialogs.addToFavorites(app, video("q"));
        // Two bookmark refreshes, for p and q; the duplicate add sends none.
        assertEquals(2, refreshes("action.zenletra.viewer.ACTION_REFESH_BOOKMARKS"));
        // q comes first among the favorites even though p was added earlier.
        assertEquals("q", videos.getFavorites().get(0).getVideoId());
        assertEquals(2, videos.getFavorites().size());
        assertEquals("p", videos.getAll().get(0).getVideoId()); // still in the history
        VideoObject replayed = video("p"); // the player stores a replay as an update
        replayed.setHistoryOrder(2);
        // An update carrying a new history order must not drop the favorite flag set above.
        videos.update(replayed);
        assertTrue(videos.isFavorite("p"));
    }

    @Test
    public void removeFromPlaylistFixesCountAndThumbnail() {
        PlaylistDialogs.showCreatePlaylistDialog(ui, video("a"));
        press(DialogInterface.BUTTON_POSITIVE, "Mix");
        // Adding b makes its thumbnail the playlist's, replacing a's.
        PlaylistDialogs.addToPlaylist(app, video("b"), playlists.getPlaylist(1));
        assertEquals(video("b").getThumbnail(), playlists.getPlaylist(1).getThumbnail());

        List<VideoObject> inMix = videos.queryByPlaylist(1);
        // removeFromPlaylist is handed only the row, so the playlist id the row carries is what
        // ties it to Mix.
        assertEquals(1, inMix.get(1).getPlaylistId());
        PlaylistDialogs.removeFromPlaylist(app, inMix.get(1));
        PlaylistEntry mix = playlists.getPlaylist(1);
        assertEquals(1, mix.getVideoCount());
        assertEquals(video("a").getThumbnail(), mix.getThumbnail()); // falls back to the first left

        // The stored count is forced to 0 before the last removal; after it the count must still
        // be 0, not negative.
        playlists.update(new PlaylistEntry(1, "Mix", mix.getThumbnail(), 0));
        PlaylistDialogs.removeFromPlaylist(app, inMix.get(0));
        mix = playlists.getPlaylist(1);
        assertEquals(0, mix.getVideoCount());
        // With no video left, the thumbnail becomes an empty string.
        assertEquals("", mix.getThumbnail());
        assertFalse(new PlaylistVideoDao(app).contains(1, "a"));
    }
}
