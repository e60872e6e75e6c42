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
 * Drawer list of the Top tab's categories. Names and addresses come from the string arrays
 * category_names and category_urls (same order); the selected row takes the style's
 * primary colour.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final String[] names;
    public final String[] urls;
    public final AppSettings settings;
    public int selectedIndex = -1;
    public OnItemClickListener listener;

    public CategoryAdapter(Context context) {
        names = context.getResources().getStringArray(R.array.category_names);
        urls = context.getResources().getStringArray(R.array.category_urls);
        settings = new AppSettings(context);
    }

    public String getCategoryName(int position) {
        return names[position];
    }

    public String getCategoryUrl(int position) {
        return urls[position];
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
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
        holder.title.setText(names[position]);
        int color = position == selectedIndex ? settings.getColorStyle().getPrimaryColor() : 0xFF212121;
        holder.title.setTextColor(color);
        holder.icon.setColorFilter(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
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
