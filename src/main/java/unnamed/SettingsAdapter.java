/*
 * Only picks the string array handed to DrawerRowsAdapter; all row behaviour comes from that
 * superclass.
 */
package unnamed;

import android.content.Context;

import com.zenletra.floatviewer2.R;

/**
 * Drawer's settings rows, titled from the string array main_settings_rows; MainActivity acts on the clicked
 * position.
 */
public class SettingsAdapter extends DrawerRowsAdapter {

    public SettingsAdapter(Context context) {
        super(context, R.array.main_settings_rows);
    }
}
