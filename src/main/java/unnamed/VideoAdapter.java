/*
 * Binds VideoObject fields into row_video: thumbnail, title, duration, a line of view count and
 * date, and author. The default row tap is installed in the constructor, and bind gives each row
 * it binds a fresh author listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenletra.floatviewer2.R;
import com.zenletra.floatviewer2.model.VideoObject;
import com.zenletra.floatviewer2.ui.VideoByArtistsActivity;

/**
 * Video rows. A tap on the row plays the list from there (unless the screen sets its own listener); a tap on the author opens that
 * artist's videos.
 */
public class VideoAdapter extends RowAdapter<VideoObject> {

    public VideoAdapter(final Activity activity) {
        super(activity);
        // A later setOnItemClickListener call replaces this default.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Hands over the adapter's whole item list with the tapped position, not just the
                // one video.
                DeviceUtils.playVideo(activity, items, position);
            }
        });
    }

    @Override
    public int rowLayout() {
        return R.layout.row_video;
    }

    @Override
    public void bind(View row, final VideoObject video) {
        loadImage(video.getThumbnail(), row.findViewById(R.id.img_thumbnail));
        ((TextView) row.findViewById(R.id.txt_title)).setText(video.getTitle());
        TextView duration = row.findViewById(R.id.txt_duration);
        duration.setText(NumberFormatter.formatDuration(video.getDuration()));
        // The duration text is set even when hidden; zero or negative hides it.
        duration.setVisibility(video.getDuration() > 0 ? View.VISIBLE : View.GONE);
        String info = video.getViewCount() > 0 ? NumberFormatter.format(video.getViewCount()) + " views" : "";
        // The info line becomes the count only, the date only, both joined by " · ", or empty when
        // neither is present.
        if (!TextUtils.isEmpty(video.getDate())) info += (info.isEmpty() ? "" : " · ") + video.getDate();
        ((TextView) row.findViewById(R.id.txt_info)).setText(info);
        TextView author = row.findViewById(R.id.txt_author);
        author.setText(video.getAuthor());
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row whose author is empty does nothing.
                if (TextUtils.isEmpty(video.getAuthor())) return;
                Intent intent = new Intent(activity, VideoByArtistsActivity.class);
                intent.putExtra("artists", video.getAuthor());
                activity.startActivity(intent);
            }
        });
    }
}
