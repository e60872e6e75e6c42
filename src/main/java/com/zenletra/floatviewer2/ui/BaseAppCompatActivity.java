/*
 * Gives activities a shared base that turns app-wide broadcast actions and hardware-key events
 * into window flags, orientation locks, status bar coloring, music volume steps and shutdown of
 * the player service. onCreate builds settings, colors the status bar, registers a hardware-key
 * receiver and a broadcast receiver, then fetches the AudioManager. The broadcast receiver is
 * dropped in onPause and rebuilt in onResume, while the hardware receiver lives until onDestroy.
 * Incoming intents reach onReceived, which picks a helper by action string; the helpers share the
 * isFullScreen and isScreenLocked flags.
 */
package com.zenletra.floatviewer2.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenletra.floatviewer2.helper.PlayerServiceOnline;
import com.zenletra.floatviewer2.utils.HardwareReceiver;
import com.zenletra.floatviewer2.utils.MyBroadcastReceiver;

import unnamed.AppSettings;
import unnamed.DeviceUtils;
import unnamed.RotationDelayTask;

@SuppressLint("LongLogTag")
public class BaseAppCompatActivity extends AppCompatActivity implements
        HardwareReceiver.SystemKeyListener,
        MyBroadcastReceiver.IntentListener {

    //region :: FIELDS
    public Activity activity;
    /**
     * Set only from the "isScreen" extra of INTENT_IS_SCREEN, and read by updateWindowFlags both
     * on that broadcast and on every configuration change.
     */
    public boolean isFullScreen = false;
    /**
     * True while lockOrientation has pinned the orientation. While it is set, lockOrientation does
     * nothing and changeOrientation only shows a toast; unlockOrientation clears it.
     */
    public boolean isScreenLocked = false;

    /**
     * Created in onCreate before applyStatusBarColor and onKeyDown read it, so both depend on
     * onCreate having run first.
     */
    public AppSettings settings;
    public AudioManager audioManager;
    public HardwareReceiver hardwareReceiver;
    public MyBroadcastReceiver broadcastReceiver;

    //endregion

    private void updateWindowFlags() {
        // Full screen is applied only in landscape. With isFullScreen true, rotating to portrait
        // clears FLAG_FULLSCREEN and rotating back sets it again, because onConfigurationChanged
        // reruns this method.
        if (isFullScreen) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Fills audioManager, which onKeyDown uses on every volume key press, so this must run before
     * any key event arrives.
     */
    public void initAudio() {
        //Get the audio Manager to adjust the volume within the app.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setVolumeControlStream(AudioManager.STREAM_RING);
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // setVolumeControlStream holds a single stream, so each call replaces the one before and
        // STREAM_MUSIC, set last, is the stream in effect.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Register home recentApp receiver
     */
    private void registerHardwareReceiver() {
        // The null check stops a second call from registering another receiver. onDestroy
        // unregisters it and nulls the field, keeping register and unregister paired.
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * Handle lock screen
     */
    private void lockOrientation() {
        // Pins the orientation the screen shows now and picks the reverse variant when the display
        // is turned 180 or 270 degrees. For example, rotation 270 with a portrait configuration
        // requests REVERSE_PORTRAIT.
        if (!isScreenLocked) {
            int orientation = getResources().getConfiguration().orientation;
            int rotation = getWindowManager().getDefaultDisplay().getOrientation();
            // if the device's natural orientation is portrait:
            if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_90)
                    && orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_90)
                    && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // if the device's natural orientation is landscape or if the device
            // is square:
            else if ((rotation == Surface.ROTATION_180
                    || rotation == Surface.ROTATION_270)
                    && orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if ((rotation == Surface.ROTATION_180
                    || rotation == Surface.ROTATION_270)
                    && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            // Set even when no branch above matched, so the next INTENT_LOCK_SCREEN goes to
            // unlockOrientation.
            isScreenLocked = true;
        }
    }

    /**
     * Register broadcast
     */
    private void registerBroadcastReceiver() {
        // The filter must name every action onReceived checks; an action left out here never
        // reaches onReceived.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR");
        filter.addAction("action.zenletra.viewer.INTENT_IS_SCREEN");
        filter.addAction("action.zenletra.viewer.INTENT_CHANGE_SCREEN");
        filter.addAction("action.zenletra.viewer.INTENT_LOCK_SCREEN");
        filter.addAction("action.zenletra.viewer.INTENT_BACK_ROTATE_SCREEN");
        filter.addAction("action.zenletra.viewer.INTENT_CHANGE_FULL_SCREEN");
        filter.addAction("action.zenletra.viewer.INTENT_SLEEP_TIMER_CLOSE_APP");
        filter.addAction("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE");
        // onCreate and onResume both call this. On first start the onResume call finds a receiver
        // and does nothing; after onPause has nulled the field, it registers a fresh one.
        if (broadcastReceiver == null) {
            broadcastReceiver = new MyBroadcastReceiver(this);
            broadcastReceiver.setListener(this);
            broadcastReceiver.register(filter);
        }
    }

    /**
     * Requests the opposite of the current orientation, so portrait becomes landscape and
     * landscape becomes portrait; when locked it only shows a toast.
     */
    private void changeOrientation(boolean isFull) {
        if (!isScreenLocked) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            Toast.makeText(activity, "In lock screen mode", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Reads the current color style from settings, so settings must already exist;
        // INTENT_CHANGE_COLOR_STYLE reruns this to apply a newly chosen style.
        window.setStatusBarColor(settings.getColorStyle().getStatusBarColor());
    }

    private void sendDelayedScreenChange(final int delayMillis) {
        // Waits delayMillis in the task's background step, then broadcasts INTENT_CHANGE_SCREEN
        // with change=false. onReceived schedules a delay only for change=true, so this echo never
        // starts another one. With 2000 the follow-up comes about two seconds later.
        RotationDelayTask delayTask = new RotationDelayTask(this) {
            @Override
            public void doInBackground() {
                try {
                    // An interrupt is only printed; doInBackground still returns normally
                    // afterwards.
                    Thread.sleep(delayMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                Intent intent = new Intent("action.zenletra.viewer.INTENT_CHANGE_SCREEN");
                intent.putExtra("change", false);
                BaseAppCompatActivity.this.sendBroadcast(intent);
            }
        };
        delayTask.start();
    }

    /**
     * Handling unlock orientation
     */
    private void unlockOrientation() {
        // UNSPECIFIED hands the orientation choice back to the system, which undoes both
        // lockOrientation and changeOrientation requests.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        isScreenLocked = false;
    }

    /**
     * Unregister broadcast receiver
     */
    private void unregisterBroadcastReceiver() {
        // The null check lets onPause and onDestroy both call this, and only the first of them
        // unregisters.
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            broadcastReceiver = null;
        }
    }

    // region :: LIFE CYCLE METHOD

    @Override
    public void onReceived(Context context, Intent intent) {
        // Actions are matched by string equality, so an intent with a null action matches none of
        // the branches.
        String action = intent.getAction();
        if ("action.zenletra.viewer.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
        } else if ("action.zenletra.viewer.INTENT_IS_SCREEN".equals(action)) {
            // A missing extra reads as false, which turns full screen off.
            isFullScreen = intent.getBooleanExtra("isScreen", false);

            updateWindowFlags();
        } else if ("action.zenletra.viewer.INTENT_CHANGE_SCREEN".equals(action)) {
            // Only change=true starts the delayed follow-up, and a missing extra counts as false.
            if (intent.getBooleanExtra("change", false))
                sendDelayedScreenChange(2000);
        } else if ("action.zenletra.viewer.INTENT_LOCK_SCREEN".equals(action)) {
            // Each INTENT_LOCK_SCREEN toggles the lock: unlocked becomes locked, locked becomes
            // unlocked.
            if (!isScreenLocked) lockOrientation();
            else unlockOrientation();
        } else if ("action.zenletra.viewer.ACTION_NOTIFICATION_CLOSE".equals(action)) {
            // Errors from stopService are printed and swallowed, so finish still runs and the
            // activity closes.
            try {
                stopService(new Intent(getApplicationContext(), PlayerServiceOnline.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if ("action.zenletra.viewer.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
            // Same shutdown as the notification close action: stop the player service, then
            // finish.
            try {
                stopService(new Intent(getApplicationContext(), PlayerServiceOnline.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if ("action.zenletra.viewer.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
            // Releases a lock only when the system auto-rotate setting is on; otherwise the pinned
            // orientation stays.
            if (DeviceUtils.isAutoRotateEnabled(context)) {
                unlockOrientation();
            }
        } else if ("action.zenletra.viewer.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
            applyStatusBarColor();
        } else if ("action.zenletra.viewer.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
            changeOrientation(intent.getBooleanExtra("full", false));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-evaluates FLAG_FULLSCREEN for the new orientation, since full screen is kept only in
        // landscape.
        updateWindowFlags();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for calls that need an Activity or Context, such as the toast in changeOrientation.
        activity = this;
        settings = new AppSettings(this);
        // Order matters here. settings must exist before applyStatusBarColor reads the color
        // style, and initAudio must finish before any volume key reaches onKeyDown.
        applyStatusBarColor();
        registerHardwareReceiver();
        registerBroadcastReceiver();
        initAudio();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onPause has already run this, it finds null and does nothing. The hardware receiver
        // is released only here.
        unregisterBroadcastReceiver();
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // A player mode above zero changes the volume silently without the system volume
                // panel; zero or below shows the panel.
                if (settings.getPlayerMode() > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                // Reports the music volume as it stands after the adjustment.
                Intent intent = new Intent("action.zenletra.viewer.INTENT_VOLUME_CHANGE");
                intent.putExtra("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                sendBroadcast(intent);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (settings.getPlayerMode() > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                Intent intent1 = new Intent("action.zenletra.viewer.INTENT_VOLUME_CHANGE");
                intent1.putExtra("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                sendBroadcast(intent1);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Routes the hardware back key through onBackPressed, so a subclass override of
                // onBackPressed decides what back does.
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Consumed, so the menu key has no effect.
                return true;
            default:
                // Other keys return false without calling super.onKeyDown.
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts are received only between onResume and onPause; onResume rebuilds the
        // receiver.
        unregisterBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHomeKey() {
        // A home press closes the activity instead of leaving it in the background.
        finish();
    }

    /**
     * Recent-apps presses leave the activity unchanged.
     */
    @Override
    public void onRecentApps() {

    }

    // endregion :: LIFE CYCLE METHOD
}
