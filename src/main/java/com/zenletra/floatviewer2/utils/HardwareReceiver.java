/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home-key or recent-apps callbacks on a
 * SystemKeyListener, chosen by the reason extra. The caller builds it with a context, sets a
 * listener, calls register, and later calls unregister on that same context.
 */
package com.zenletra.floatviewer2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HardwareReceiver extends BroadcastReceiver {
    public Context context;
    public IntentFilter filter;
    public SystemKeyListener listener;
    /**
     * Extra key and the two reason values that onReceive compares against; any other reason is
     * ignored.
     */
    public final String reasonExtraName = "reason";
    public final String recentAppsReason = "recentapps";
    public final String homeKeyReason = "homekey";

    public interface SystemKeyListener {
        void onHomeKey();

        void onRecentApps();
    }

    public HardwareReceiver(Context context) {
        this.context = context;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(SystemKeyListener listener) {
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no listener the broadcast is dropped before it is logged.
        if (listener == null) return;
        Log.e("HardwareReceiver", "onReceive----> : " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonExtraName);
            // A close-dialogs broadcast without a reason triggers neither callback.
            if (reason == null) {
                return;
            }
            if (reason.equals(homeKeyReason)) {
                listener.onHomeKey();
            } else if (reason.equals(recentAppsReason)) {
                listener.onRecentApps();
            }
        }
    }
}
