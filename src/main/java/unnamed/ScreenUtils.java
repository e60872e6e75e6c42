/*
 * Each height comes from a platform dimension resource looked up by name and converted to pixels.
 */
package unnamed;

import android.content.Context;

/**
 * System bar heights in pixels, read from the platform's dimensions (0 when there is none).
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which gives height 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
