/*
 * A RowAdapter of PlaylistObject rows using the row_playlist layout: bind fills thumbnail, title,
 * video count and author, and the constructor makes a row tap open VideoByPlaylistIdActivity with
 * the tapped playlist as the playlistObject extra. The author label gets its own click handler on
 * each bind, which builds a ChannelObject from the author name and opens DetailChannelActivity
 * with it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.ChannelObject;
import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.ui.DetailChannelActivity;
import com.zenletra.floatviewer2.ui.VideoByPlaylistIdActivity;

/**
 * Rows of the site's playlists (search, channel). A tap opens the playlist; a tap on the author
 * opens the author's channel.
 */
public class OnlinePlaylistAdapter extends RowAdapter<PlaylistObject> {

    public OnlinePlaylistAdapter(final Activity activity) {
        super(activity);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, VideoByPlaylistIdActivity.class);
                // The playlist object itself travels as an Intent extra, so PlaylistObject has to
                // be a type Intent extras accept.
                intent.putExtra("playlistObject", items.get(position));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int rowLayout() {
        return R.layout.row_playlist;
    }

    @Override
    public void bind(View row, final PlaylistObject playlist) {
        loadImage(playlist.getThumbnail(), row.findViewById(R.id.img_thumbnail));
        ((TextView) row.findViewById(R.id.txt_title)).setText(playlist.getTitle());
        ((TextView) row.findViewById(R.id.txt_video_count)).setText(String.valueOf(playlist.getVideoCount()));
        TextView author = row.findViewById(R.id.txt_author);
        author.setText(playlist.getAuthor());
        // The listener is replaced on each bind, so a recycled row opens the author it currently
        // shows.
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty author ignores the tap instead of opening a nameless channel.
                if (TextUtils.isEmpty(playlist.getAuthor())) return;
                // Nothing on the site's lists names a channel id, so the author's name stands for it.
                ChannelObject channel = new ChannelObject();
                channel.setId(playlist.getAuthor());
                channel.setName(playlist.getAuthor());
                Intent intent = new Intent(activity, DetailChannelActivity.class);
                intent.putExtra("channelObject", channel);
                activity.startActivity(intent);
            }
        });
    }
}
