/*
 * Exercises the local library screens against the real store under Robolectric: the playlist list,
 * a playlist's videos, history and favourites. Data is written through the DAOs or the dialog
 * helpers, the screen is started, and rows() pumps the main looper until the background load has
 * filled the list and hidden the progress bar. Row menus and dialogs are driven through
 * Robolectric's popup and dialog shadows, and reloads are triggered by the same broadcasts the app
 * sends.
 */
package com.zenletra.floatviewer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

import unnamed.FavoritesDao;
import unnamed.FavoritesFragment;
import unnamed.HistoryFragment;
import unnamed.HistoryItemTouchCallback;
import unnamed.PlaylistDao;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistEntry;

/** The local library screens list what the store holds and reload on their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static VideoObject video(String id) {
        VideoObject v = new VideoObject();
        v.setVideoId(id);
        v.setTitle("Title " + id);
        return v;
    }

    /** Runs the main looper (and layout) until the background loads have shown, at most 30 s. */
    private static RecyclerView rows(View root, int expected) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.recycle_view);
        // Both conditions are needed: the count can already match from an earlier load while a new
        // one is still running, so the loop also waits for the progress bar to hide.
        for (int i = 0; i < 1500 && !(list.getAdapter().getItemCount() == expected
                && root.findViewById(R.id.progressbar).getVisibility() == View.GONE); i++) {
            // The real sleep gives background threads time to finish, and idleFor then runs the
            // main-looper posts that fall due in that window.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(expected, list.getAdapter().getItemCount());
        // Measuring and laying out a tall frame creates view holders for every row, which
        // findViewHolderForAdapterPosition needs to return them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String title(RecyclerView list, int pos) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.txt_title)).getText().toString();
    }

    private static void option(RecyclerView list, int pos, int item) {
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.btn_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item at the given index.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing null presses the positive button without typing, for confirm-only dialogs such
        // as delete and clear.
        if (text != null) editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first search for the first EditText in the dialog's view tree; returns null if
        // there is none.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void myPlaylistsListsCreatesRenamesDeletesAndOpens() throws Exception {
        // The dialog needs a themed context; Mix is created first, so after Road is deleted the
        // remaining row opens with playlistId 1.
        PlaylistDialogs.showNewPlaylistDialog(new android.view.ContextThemeWrapper(app, R.style.AppTheme));
        press("Mix");
        Activity activity = Robolectric.buildActivity(MyPlaylistActivity.class).setup().get();
        View root = activity.findViewById(R.id.view_root);
        assertEquals("Mix", title(rows(root, 1), 0));

        shadowOf(activity).clickMenuItem(R.id.action_add);
        press("Road");
        assertEquals("Road", title(rows(root, 2), 1));

        // Option 0 on a playlist row renames it; option 1 deletes it once the dialog is confirmed.
        option(rows(root, 2), 0, 0);
        press("Mixed");
        assertEquals("Mixed", title(rows(root, 2), 0));
        option(rows(root, 2), 1, 1);
        press(null);
        RecyclerView list = rows(root, 1);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsOfMyPlaylistIdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("playlistId", 0));

        // The close broadcast finishes this screen.
        app.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistVideosPlayRemoveAndClear() throws Exception {
        new PlaylistDao(app).insert(new PlaylistEntry(1, "Mix", "", 0));
        // Adding through the dialog helper keeps the playlist's video count in step, which the
        // clear step later expects to reach 0.
        PlaylistDialogs.addToPlaylist(app, video("a"), new PlaylistDao(app).getPlaylist(1));
        PlaylistDialogs.addToPlaylist(app, video("b"), new PlaylistDao(app).getPlaylist(1));
        Intent intent = new Intent(app, VideoDetailsOfMyPlaylistIdActivity.class).putExtra("playlistId", 1).putExtra("playlistName", "Mix");
        Activity activity = Robolectric.buildActivity(VideoDetailsOfMyPlaylistIdActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.view_root);
        RecyclerView list = rows(root, 2);
        assertEquals("Title a", title(list, 0));

        // Tapping a row asks the player by broadcast to play the playlist from the tapped
        // position.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED", lastBroadcast().getAction());
        assertEquals(1, lastBroadcast().getIntExtra("videoPosition", -1));

        // Option 0 on a video row removes it from the playlist, leaving b as the only row.
        option(list, 0, 0);
        assertEquals("Title b", title(rows(root, 1), 0));

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_menu).isVisible());
        // The menu action clears the playlist once confirmed: the playlist keeps its name, loses
        // its videos, and the empty view shows.
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        press(null);
        rows(root, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_empty).getVisibility());
        PlaylistEntry mix = new PlaylistDao(app).getPlaylist(1);
        assertEquals(0, mix.getVideoCount());
        assertEquals("Mix", mix.getName());
        assertTrue(new FavoritesDao(app).queryByPlaylist(1).isEmpty());
    }

    private View host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void historyShowsNewestFirstReloadsAndSwipeRemoves() throws Exception {
        FavoritesDao store = new FavoritesDao(app);
        for (int i = 1; i <= 2; i++) {
            VideoObject v = video("v" + i);
            // History order decides the sort, highest value first, so v2 leads.
            v.setHistoryOrder(i);
            store.insert(v);
        }
        HistoryFragment fragment = new HistoryFragment();
        View root = host(fragment);
        assertEquals("Title v2", title(rows(root, 2), 0));

        VideoObject v3 = video("v3");
        v3.setHistoryOrder(3);
        store.insert(v3);
        // The refresh broadcast reloads the list from the store, putting v3 on top.
        app.sendBroadcast(new Intent("action.zenletra.viewer.ACTION_REFRESH_HISTORY"));
        RecyclerView list = rows(root, 3);
        assertEquals("Title v3", title(list, 0));

        // The callback is called directly instead of performing a real swipe; it must remove the
        // row from both the adapter and the store.
        new HistoryItemTouchCallback(fragment.adapter).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("v2", store.getAll().get(0).getVideoId());
    }

    @Test
    public void favoritesListReloadsWhenOneIsAdded() throws Exception {
        View root = host(new FavoritesFragment());
        rows(root, 0);
        // The open fragment is expected to reload by itself after the add, without any manual
        // refresh.
        PlaylistDialogs.addToFavorites(app, video("f"));
        RecyclerView list = rows(root, 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED", lastBroadcast().getAction());
    }
}
