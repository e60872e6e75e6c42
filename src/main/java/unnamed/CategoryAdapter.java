/*
 * Lists the Top tab's categories in the drawer. Row titles come from DrawerRowsAdapter and the
 * matching addresses from category_urls, looked up by the same position. One row at a time can be
 * marked selected; binding paints it in the saved style's primary colour and every other row in a
 * fixed grey.
 */
package unnamed;

import android.content.Context;

import com.zenletra.floatviewer2.R;

/**
 * Drawer list of the Top tab's categories. Names and addresses come from the string arrays
 * category_names and category_urls (same order); the selected row takes the style's
 * primary colour.
 */
public class CategoryAdapter extends DrawerRowsAdapter {

    /**
     * Must be at least as long as the titles array, or getCategoryUrl throws for the extra rows.
     */
    public final String[] urls;
    public final AppSettings settings;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedIndex is called.
     */
    public int selectedIndex = -1;

    public CategoryAdapter(Context context) {
        super(context, R.array.category_names);
        urls = context.getResources().getStringArray(R.array.category_urls);
        settings = new AppSettings(context);
    }

    public String getCategoryName(int position) {
        return titles[position];
    }

    public String getCategoryUrl(int position) {
        return urls[position];
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Rebinds every row so the old selection loses its colour as well as the new one gaining
        // it.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The style is read from preferences on each bind, so a style change shows on the next
        // rebind.
        int color = position == selectedIndex ? settings.getColorStyle().getPrimaryColor() : 0xFF212121;
        holder.title.setTextColor(color);
        // The icon gets the same colour as the title.
        holder.icon.setColorFilter(color);
    }
}
