/*
 * Binds each stored playlist's thumbnail, name and video count into a row. The row's option button
 * opens a popup whose choice opens the matching PlaylistDialogs dialog for that playlist. Taps on
 * the row itself still go through RowAdapter's listener.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenletra.floatviewer2.R;

/** Rows of the user's playlists; each row's options rename or delete it. */
public class PlaylistAdapter extends RowAdapter<PlaylistEntry> {

    public PlaylistAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int rowLayout() {
        return R.layout.item_my_list;
    }

    @Override
    public void bind(View row, final PlaylistEntry playlist) {
        // An empty or null thumbnail shows the placeholder drawable. The count reads "1 video" but
        // "0 videos" or "2 videos".
        loadImage(playlist.getThumbnail(), row.findViewById(R.id.img_thumb));
        ((TextView) row.findViewById(R.id.txt_title)).setText(playlist.getName());
        ((TextView) row.findViewById(R.id.txt_info)).setText(playlist.getVideoCount()
                + (playlist.getVideoCount() == 1 ? " video" : " videos"));
        row.findViewById(R.id.btn_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenu().add(0, 0, 0, "Rename");
                popup.getMenu().add(0, 1, 1, "Delete");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item id 0 is Rename. Any other id, here only 1, opens the delete dialog.
                        if (item.getItemId() == 0) PlaylistDialogs.showRenamePlaylistDialog(activity, playlist);
                        else PlaylistDialogs.showDeleteDialog(activity, playlist);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }
}
