/*
 * An ItemTouchHelper callback for the history list: dragging is off, and a left or right swipe
 * removes the row from the adapter and clears the video's history order in the database.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.model.VideoObject;

/** A sideways swipe takes the row's video out of the watch history. */
public class HistoryItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final VideoAdapter adapter;

    public HistoryItemTouchCallback(VideoAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The item leaves the adapter's list before notifyItemRemoved so the count the
        // RecyclerView sees matches; the video's record itself stays in the database.
        VideoObject video = adapter.getItems().remove(position);
        adapter.notifyItemRemoved(position);
        new FavoritesDao(viewHolder.itemView.getContext()).removeFromHistory(video.getVideoId());
    }
}
