/*
 * Builds the drawer's about rows from main_about_rows through DrawerRowsAdapter and adds nothing
 * else, so the order of that array fixes which position MainActivity receives.
 */
package unnamed;

import android.content.Context;

import com.zenletra.floatviewer2.R;

/**
 * Drawer's about rows, titled from the string array main_about_rows; MainActivity acts on the clicked
 * position.
 */
public class AboutAdapter extends DrawerRowsAdapter {

    public AboutAdapter(Context context) {
        super(context, R.array.main_about_rows);
    }
}
