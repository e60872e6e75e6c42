/*
 * A RecyclerView adapter with one drawer row per string of a resource array, read once at
 * construction. Each bound row hands taps to the single registered listener with the row's current
 * adapter position, so the listener alone decides what a position means.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

/**
 * A drawer list whose rows are titled from a string array; MainActivity acts on the clicked
 * position.
 */
public class DrawerRowsAdapter extends RecyclerView.Adapter<DrawerRowsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final String[] titles;
    public OnItemClickListener listener;

    public DrawerRowsAdapter(Context context, int titlesArray) {
        titles = context.getResources().getStringArray(titlesArray);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.title.setText(titles[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, so it stays right
                // after rows move; it can be RecyclerView.NO_POSITION while a layout is pending.
                // With no listener set, taps do nothing.
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the array length, which cannot change because titles is final and assigned
        // once.
        return titles.length;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_drawer_title);
            icon = view.findViewById(R.id.img_drawer_icon);
        }
    }
}
