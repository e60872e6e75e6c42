/*
 * Wraps one private SharedPreferences file and gives each stored value a typed getter or setter.
 * Each setter commits one key with apply(), except setColorStyle, which writes its three keys in a
 * single edit. Getters return a fixed default when the key was never written, and these defaults
 * differ per key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, on SharedPreferences.
 */
public class AppSettings {

    /**
     * This is the on-disk file name; renaming it starts every user from empty settings.
     */
    public static final String PREFS = "floatviewer_settings";

    public final SharedPreferences prefs;

    public AppSettings(Context context) {
        // Using the application context means an AppSettings held by a long-lived object does not
        // keep an Activity alive, and every instance reads the same file.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        // apply() writes to disk in the background, but reads in the same process see the new
        // value at once.
        prefs.edit().putInt(key, value).apply();
    }

    private boolean getBool(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Colour style: index, colour and status bar colour. A toolbar colour of 0 means never saved.
    public ColorStyle getColorStyle() {
        // Builds a new ColorStyle on every call from three separate keys; DefaultStyles supplies
        // the style to use when nothing was saved.
        return new ColorStyle(getInt("style_index", 0), getInt("style_color", 0), getInt("style_status_bar", 0));
    }

    public void setColorStyle(ColorStyle style) {
        // All three keys go in one edit, so a reader never sees the index from one style and the
        // colours from another.
        prefs.edit().putInt("style_index", style.getIndex()).putInt("style_color", style.getColor())
                .putInt("style_status_bar", style.getStatusBarColor()).apply();
    }

    // App visible.
    public void setAppVisible(boolean visible) { putBool("app_active", visible); }
    public boolean isAppVisible() { return getBool("app_active", false); }

    // The player's mode: 0 float, 1 full.
    public void setPlayerMode(int mode) { putInt("player_mode", mode); }
    public int getPlayerMode() { return getInt("player_mode", 0); }

    // Parse mode: 1 parser service, 2 on the device.
    public void setLoadMode(int mode) { putInt("parser_mode", mode); }
    /**
     * With nothing stored this returns 0, which is neither of the two modes named above.
     */
    public int getLoadMode() { return getInt("parser_mode", 0); }

    // Remote config values.
    public void setInterstitialType(int type) { putInt("admod_large", type); }
    public int getInterstitialType() { return getInt("admod_large", 0); }
    public void setBannerType(int type) { putInt("admod_small", type); }
    public int getBannerType() { return getInt("admod_small", 0); }
    public void setDeveloperId(String developerId) { putString("developer", developerId); }
    public String getDeveloperId() { return prefs.getString("developer", ""); }
    public void setIsHD(int isHD) { putInt("is_hd", isHD); }
    public void setTag1(String value) { putString("tag1", value); }
    public void setTag2(String value) { putString("tag2", value); }
    public void setTag3(int value) { putInt("tag3", value); }
    public void setTag4(int value) { putInt("tag4", value); }
    public void setTag5(String value) { putString("tag5", value); }
    public void setTag7(int value) { putInt("tag7", value); }
    public void setTag9(String value) { putString("tag9", value); }
    public void setTag10(int value) { putInt("tag10", value); }
    public int getStartAppType() { return getInt("start_app_type", 0); }
    public int getNotificationCount() { return getInt("notification_count", 0); }
    public boolean isAdFree() { return getBool("ad_free", false); }

    // Launch.
    public int getAutoStartMode() { return getInt("auto_start_mode", 0); }
    public void setAutoStartMode(int mode) { putInt("auto_start_mode", mode); }
    public int getLaunchCount() { return getInt("launch_count", 0); }
    public void setLaunchCount(int count) { putInt("launch_count", count); }
    public void setLaunchState(int state) { putInt("launch_state", state); }

    // Player options.
    public int getFloatingSize() { return getInt("floating_size", 1); }
    public void setFloatingSize(int size) { putInt("floating_size", size); }
    public int getRepeatMode() { return getInt("repeat_mode", 0); }
    public void setRepeatMode(int mode) { putInt("repeat_mode", mode); }
    public boolean isShuffle() { return getBool("shuffle", false); }
    public void setShuffle(boolean shuffle) { putBool("shuffle", shuffle); }
    public int getScreenOffMode() { return getInt("screen_off_mode", 0); }
    public void setScreenOffMode(int mode) { putInt("screen_off_mode", mode); }
    public int getHomeKeyMode() { return getInt("home_key_mode", 0); }
    public void setHomeKeyMode(int mode) { putInt("home_key_mode", mode); }
    public void setHomeKeyPressed(boolean pressed) { putBool("home_key_pressed", pressed); }
    public void setFullScreen(boolean fullScreen) { putBool("full_screen", fullScreen); }
    public void setPlayerShowing(boolean showing) { putBool("player_showing", showing); }
    public boolean isLockDialogDisabled() { return getBool("lock_dialog_disabled", false); }
    public void setLockDialogDisabled(boolean disabled) { putBool("lock_dialog_disabled", disabled); }

    // Sleep timer; durations in milliseconds.
    public boolean isSleepTimerEnabled() { return getBool("sleep_timer_enabled", false); }
    public void setSleepTimerEnabled(boolean enabled) { putBool("sleep_timer_enabled", enabled); }
    /**
     * Returns 0 while no duration has been stored.
     */
    public int getSleepTimerDuration() { return getInt("sleep_timer_duration", 0); }
    public void setSleepTimerDuration(int ms) { putInt("sleep_timer_duration", ms); }
    public void setSleepTimerRemaining(int remaining) { putInt("sleep_timer_remaining", remaining); }

    // Counters, kept across launches.
    public int getNextPlaylistId() { return getInt("next_playlist_id", 1); }
    public void setNextPlaylistId(int id) { putInt("next_playlist_id", id); }
    public int getNextFavoriteOrder() { return getInt("next_favorite_order", 1); }
    public void setNextFavoriteOrder(int order) { putInt("next_favorite_order", order); }
    public int getHistoryCounter() { return getInt("history_counter", 1); }
    public void setHistoryCounter(int counter) { putInt("history_counter", counter); }
}
