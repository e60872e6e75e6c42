/*
 * Static helpers with no shared state except the screen size fields. The address helpers build
 * request addresses from serverAddress(). The style helpers turn STYLES into ColorStyle objects.
 * The remaining methods wrap platform calls for screen facts, the notification permission,
 * receiver registration, broadcasts to the player, external intents and clearing the cache.
 * Several branch on the Android version so that one call works across releases.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.zenletra.floatviewer2.model.VideoObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device, look, intent and address helpers shared by the screens and the player.
 */
public class DeviceUtils {

    /**
     * Pixel sizes, 0 until initDeviceInfo runs, and not refreshed by these helpers on rotation.
     */
    public static int screenWidth;
    public static int screenHeight;

    /** Toolbar colour and status bar colour of each style; a style's index is its position. */
    private static final int[][] STYLES = {
            {0xFFE53935, 0xFFB71C1C}, {0xFFD81B60, 0xFF880E4F}, {0xFF8E24AA, 0xFF4A148C},
            {0xFF3949AB, 0xFF1A237E}, {0xFF1E88E5, 0xFF0D47A1}, {0xFF00897B, 0xFF004D40},
            {0xFF43A047, 0xFF1B5E20}, {0xFFFB8C00, 0xFFE65100}, {0xFF6D4C41, 0xFF3E2723},
            {0xFF546E7A, 0xFF263238}, {0xFF212121, 0xFF000000},
    };

    // --- Addresses: the key is handed on as it stands, to the server named by "floatviewer.server".

    public static String serverAddress() {
        // Read from a JVM system property on every call, with a fixed fallback when the property
        // is unset.
        return System.getProperty("floatviewer.server", "http://127.0.0.1:8765");
    }

    public static String decode(String key) {
        // decode and decodeString both append the key after a slash without changing it; for
        // example, key "k" gives serverAddress() + "/k".
        return serverAddress() + "/" + key;
    }

    public static String decodeString(String key) {
        return serverAddress() + "/" + key;
    }

    // --- Look

    public static ArrayList<ColorStyle> getColorStyles() {
        ArrayList<ColorStyle> styles = new ArrayList<>();
        // Each style's index is its row in STYLES, and a saved index points to a row. Inserting or
        // removing rows shifts what indexes that are already saved refer to.
        for (int i = 0; i < STYLES.length; i++) {
            styles.add(new ColorStyle(i, STYLES[i][0], STYLES[i][1]));
        }
        return styles;
    }

    public static void tintEditText(EditText editText, int color) {
        // ViewCompat applies the tint on releases where EditText has no setter of its own.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    public static void tintSeekBar(SeekBar seekBar, int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    // --- Screen

    public static void initDeviceInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The sizes match the orientation at the time of the call.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** The 16:9 height of a player of the given width. */
    public static int getPlayerHeight(int width) {
        // Integer division drops the remainder. Example: width 1080 gives 9720 / 16 = 607.
        return width * 9 / 16;
    }

    public static int getOverlayWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting reads as 0, which counts as auto-rotate off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    // --- Permission (notifications, for the player's media notification)

    public static boolean isPermissionGranted(Context context) {
        // Before Android 13, notifications need no runtime permission, so this returns true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Does nothing before Android 13; otherwise the answer arrives later in the activity's
            // permission result callback with this request code.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
        }
    }

    // --- Intents

    /** Registers a receiver that only this app's broadcasts reach, where the platform has the flag (Android 13+). */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Before Android 13 the not-exported flag does not exist, so the receiver is
            // registered without it.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Hands the list and position to the player. */
    public static void playVideo(Context context, List<VideoObject> videos, int position) {
        // The player is reached by broadcast, not by a direct start, so a receiver for this action
        // and these extra names must be registered.
        Intent intent = new Intent("action.zenletra.viewer.ACTION_ITEM_LISTVIEW_CLICKED");
        // The list is copied into an ArrayList because the extra needs one, and each video is
        // parcelled into the intent.
        intent.putParcelableArrayListExtra("videoLists", new ArrayList<>(videos));
        intent.putExtra("videoPosition", position);
        context.sendBroadcast(intent);
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast(activity, "No application can open this link");
        }
    }

    public static void openRatePage(Activity activity, String url) {
        try {
            // Tries the store app first; if no app handles the market scheme, it opens the given
            // web address instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // openUrl catches its own failure, so this fallback shows a toast rather than
            // throwing.
            openUrl(activity, url);
        }
    }

    public static void shareApp(Activity activity) {
        share(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public static void shareVideo(Context context, VideoObject video) {
        share(context, video.getTitle() + " https://www.youtube.com/watch?v=" + video.getVideoId());
    }

    private static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "Share via");
        // NEW_TASK is needed because the caller may pass a non-Activity Context, as shareVideo
        // allows.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // --- Cache

    public static void clearCache(Activity activity) {
        deleteContents(activity.getCacheDir());
        showToast(activity, "Cache cleared");
    }

    private static void deleteContents(File dir) {
        // A null directory, or one that cannot be listed, gives null and returns without doing
        // anything.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Contents are deleted first because File.delete cannot remove a directory that still
            // has entries; the cache directory itself is kept.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}
