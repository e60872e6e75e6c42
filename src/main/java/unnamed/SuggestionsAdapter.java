/*
 * Shows a list of SuggestionItem, one TextView row each. setItems replaces the whole list and
 * redraws, and a row tap is passed to the single listener with that row's position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search bar's suggestion list; a tap hands the position to the listener, which submits
 * that suggestion's query.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public List<SuggestionItem> items = new ArrayList<>();
    public OnItemClickListener listener;

    public SuggestionsAdapter(Context context) {
    }

    public void setItems(List<SuggestionItem> items) {
        // Keeps the caller's list itself, not a copy, so later edits to it show only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<SuggestionItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView, because Holder casts it.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(items.get(position).getQuery());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than bind time, so it follows moved
                // rows; it is -1 when the row is no longer in the adapter.
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(View view) {
            super(view);
            text = (TextView) view;
        }
    }
}
