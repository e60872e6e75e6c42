/*
 * Binds each ColorStyle as a fixed-height row painted with its toolbar colour and hands taps to
 * one listener. The check view shows only on selectedPosition. setSelectedPosition redraws all
 * rows so the check moves.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenletra.floatviewer2.R;

import java.util.ArrayList;

/**
 * ThemeActivity's rows: one band of each style's colour, cellSize pixels high; the selected one
 * shows a check mark.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public final Context context;
    public final int cellSize;
    public final ArrayList<ColorStyle> styles;
    /**
     * -1 leaves every check hidden.
     */
    public int selectedPosition = -1;
    public OnItemClickListener listener;

    public ThemeAdapter(Context context, int cellSize, ArrayList<ColorStyle> styles) {
        this.context = context;
        this.cellSize = cellSize;
        this.styles = styles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_theme, parent, false);
        // Overrides the height from row_theme so every row is cellSize pixels high.
        view.getLayoutParams().height = cellSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(styles.get(position).getToolbarColor());
        // GONE rather than INVISIBLE, so unchecked rows leave no space for the mark.
        holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and listener are both read at tap time, so a listener set after binding
                // still gets taps with the current position.
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View colorView;
        public final View checkView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both views are found once per holder and reused on every bind.
            colorView = itemView.findViewById(R.id.view_theme_color);
            checkView = itemView.findViewById(R.id.txt_theme_selected);
        }
    }
}
