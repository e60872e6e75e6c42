/*
 * Maps each item of a caller-owned list to a row. Null items become the loading row (view type 1)
 * and are never bound; other items use the subclass's rowLayout and are filled by bind. Subclasses
 * supply only layout and binding, and clicks reach the listener with the row's current position.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

import java.util.ArrayList;

/**
 * Rows of an online list. It keeps the list it is given (no copy): the screens add a null item as
 * the loading row while the next page loads and remove it again.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final Activity activity;
    public ArrayList<T> items = new ArrayList<>();
    public OnItemClickListener listener;

    public RowAdapter(Activity activity) {
        this.activity = activity;
    }

    public abstract int rowLayout();

    public abstract void bind(View row, T item);

    public void setItems(ArrayList<T> items) {
        // The reference is kept, so later changes by the caller show once a notify call is made.
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void appendItems(ArrayList<T> page) {
        // start is read before adding: 20 items plus a page of 10 notify positions 20 to 29.
        int start = items.size();
        items.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(viewType == 1 ? R.layout.row_loading : rowLayout(), parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; bind finds views
        // by id each time.
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        if (item == null) return;
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after inserts or
                // removals. It is RecyclerView.NO_POSITION for a row being removed.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    public static void loadImage(String url, android.widget.ImageView view) {
        if (android.text.TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.thumb_no_fill_image);
            return;
        }
        // The same drawable serves as placeholder while loading and as error image.
        ImageLoader.get().load(url).placeholder(R.drawable.thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(view);
    }
}
