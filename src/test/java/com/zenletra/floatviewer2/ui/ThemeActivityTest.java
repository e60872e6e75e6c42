/*
 * Checks ThemeActivity's preview-then-commit flow. Tapping a row in themeList only recolours the
 * toolbar and status bar and moves the adapter's selectedPosition. The done menu item saves that
 * ColorStyle in AppSettings, broadcasts the change and finishes the activity. Leaving through the
 * toolbar's navigation button finishes without saving or broadcasting.
 */
package com.zenletra.floatviewer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageButton;

import com.zenletra.floatviewer2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.AppSettings;
import unnamed.ColorStyle;
import unnamed.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * Row i of the list must show the style at index i here, since the tests compare row 3 with
     * styles.get(3) and the saved getIndex().
     */
    private final List<ColorStyle> styles = DeviceUtils.getColorStyles();

    private ThemeActivity open() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Runs everything the activity posted during setup before any row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tapRow(ThemeActivity activity, int pos) {
        // Measuring and laying out by hand at 1080 by 1920 makes the list bind its holders;
        // without this, findViewHolderForAdapterPosition can return null.
        activity.themeList.measure(0, 0);
        activity.themeList.layout(0, 0, 1080, 1920);
        activity.themeList.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private AppSettings settings() {
        return new AppSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tapPreviewsAndDoneSavesAndBroadcasts() {
        ThemeActivity activity = open();
        tapRow(activity, 3);
        assertEquals(styles.get(3).getToolbarColor(), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(styles.get(3).getStatusBarColor(), activity.getWindow().getStatusBarColor());
        assertEquals(3, activity.themeAdapter.selectedPosition);
        // A tap by itself leaves the saved style at its default index 0.
        assertEquals(0, settings().getColorStyle().getIndex());

        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(3, settings().getColorStyle().getIndex());
        assertEquals(styles.get(3).getToolbarColor(), settings().getColorStyle().getToolbarColor());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationIconLeavesWithoutSaving() {
        // Starts from saved style 2, so the adapter must open with row 2 selected.
        settings().setColorStyle(styles.get(2));
        ThemeActivity activity = open();
        assertEquals(2, activity.themeAdapter.selectedPosition);
        tapRow(activity, 5);
        // The navigation button is found as any ImageButton child of the toolbar, and each such
        // child is clicked.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) activity.toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals(2, settings().getColorStyle().getIndex());
        // A cancelled choice must send no broadcast at all.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
