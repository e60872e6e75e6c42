/*
 * Builds a dialog from dialog_main_settings and fills its two radio groups from string arrays.
 * Each group and checkbox is set from AppSettings first, and only then are listeners attached, so
 * the initial state is never written back. Every later change is saved to AppSettings at once.
 * Size and timer changes also send a broadcast, while the three checkboxes only store 0 or 1.
 * Radio ids are the array index plus one, and both radio listeners subtract one to get the index
 * back.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenletra.floatviewer2.R;

/**
 * The settings the player reads and nothing else sets: floating size, sleep timer, what the Home
 * key and the screen going off do to the player, and whether the splash opens the main screen by
 * itself. Each choice is stored at once and the player told by its broadcast.
 */
public class SettingsDialog extends DialogFragment {
    /**
     * Both are set in onCreateDialog and read later by the listeners, so they are valid only after
     * the dialog is created.
     */
    public AppSettings settings;
    public Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = requireActivity();
        settings = new AppSettings(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_settings, null);

        RadioGroup sizeGroup = view.findViewById(R.id.rg_floating_size);
        String[] sizes = getResources().getStringArray(R.array.main_floating_sizes);
        for (int i = 0; i < sizes.length; i++) addChoice(sizeGroup, i, sizes[i]);
        // A stored size of 3 checks id 4, the fourth row; no listener is attached yet, so this
        // neither stores nor broadcasts.
        sizeGroup.check(settings.getFloatingSize() + 1);
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settings.setFloatingSize(checkedId - 1);
                context.sendBroadcast(new Intent("action.zenletra.viewer.INTENT_PLAYER_SIZE_CHANGED"));
            }
        });

        RadioGroup timerGroup = view.findViewById(R.id.rg_sleep_timer);
        final String[] minutes = getResources().getStringArray(R.array.main_sleep_timer_minutes);
        for (int i = 0; i < minutes.length; i++) {
            addChoice(timerGroup, i, i == 0 ? "Off" : minutes[i] + " minutes");
            // Checks a row only when the timer is on and the stored duration equals that entry in
            // ms, e.g. entry 30 gives 1,800,000.
            if (i > 0 && settings.isSleepTimerEnabled()
                    && settings.getSleepTimerDuration() == Integer.parseInt(minutes[i]) * 60000) {
                timerGroup.check(i + 1);
            }
        }
        // No row matched, as when the timer is off or its duration is not in the list, so the Off
        // row is checked.
        if (timerGroup.getCheckedRadioButtonId() == View.NO_ID) timerGroup.check(1);
        timerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The Off row parses minutes[0], which must be a number of zero or less to turn
                // the timer off; the old duration stays stored.
                int ms = Integer.parseInt(minutes[checkedId - 1]) * 60000;
                settings.setSleepTimerEnabled(ms > 0);
                if (ms > 0) settings.setSleepTimerDuration(ms);
                context.sendBroadcast(new Intent(ms > 0 ? "action.zenletra.viewer.INTENT_SLEEP_TIMER_START"
                        : "action.zenletra.viewer.INTENT_SLEEP_TIMER_END"));
            }
        });

        CheckBox homeKey = view.findViewById(R.id.cb_home_key);
        homeKey.setChecked(settings.getHomeKeyMode() > 0);
        CheckBox screenOff = view.findViewById(R.id.cb_screen_off);
        screenOff.setChecked(settings.getScreenOffMode() > 0);
        CheckBox autoStart = view.findViewById(R.id.cb_auto_start);
        autoStart.setChecked(settings.getAutoStartMode() == 1);
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                int mode = checked ? 1 : 0;
                // Any checkbox other than home key and screen off is taken to be auto start, and
                // none of the three broadcasts.
                if (button.getId() == R.id.cb_home_key) settings.setHomeKeyMode(mode);
                else if (button.getId() == R.id.cb_screen_off) settings.setScreenOffMode(mode);
                else settings.setAutoStartMode(mode);
            }
        };
        homeKey.setOnCheckedChangeListener(checkListener);
        screenOff.setOnCheckedChangeListener(checkListener);
        autoStart.setOnCheckedChangeListener(checkListener);

        // Close only dismisses; every choice is already saved, so there is nothing to commit or
        // undo.
        return new AlertDialog.Builder(context)
                .setTitle("Settings")
                .setView(view)
                .setPositiveButton("Close", null)
                .create();
    }

    public final void addChoice(RadioGroup group, int index, String title) {
        RadioButton button = new RadioButton(context);
        // Ids start at 1 and equal index plus one, which both radio listeners rely on; this uses
        // the context field, so it must run after onCreateDialog sets it.
        button.setId(index + 1);
        button.setText(title);
        group.addView(button);
    }
}
