/*
 * Binds each VideoObject into item_my_list with thumbnail, title and author, and gives its option
 * button a one-item popup menu.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;

/** Rows of one user playlist's videos; each row's option removes it from the playlist. */
public class VideoListAdapter extends RowAdapter<VideoObject> {

    public VideoListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int rowLayout() {
        return R.layout.item_my_list;
    }

    @Override
    public void bind(View row, final VideoObject video) {
        // Uses the img_thumb id rather than img_thumbnail, and the info line holds only the
        // author.
        loadImage(video.getThumbnail(), row.findViewById(R.id.img_thumb));
        ((TextView) row.findViewById(R.id.txt_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.txt_info)).setText(video.getAuthor());
        row.findViewById(R.id.btn_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, anchored to the button that was pressed.
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenu().add("Remove from playlist");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This is the only item, so the click does not check which one was chosen;
                        // removal is left to PlaylistDialogs, and this adapter does not drop the
                        // row itself.
                        PlaylistDialogs.removeFromPlaylist(activity, video);
                        return true;
                    }
                });
                popup.show();
            }
        });
    }
}
