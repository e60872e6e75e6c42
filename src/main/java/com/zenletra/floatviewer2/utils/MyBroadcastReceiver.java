/*
 * Forwards every broadcast it receives to one IntentListener. register goes through
 * DeviceUtils.registerNotExported and unregister uses the stored context, so both must be called
 * on the same instance.
 */
package com.zenletra.floatviewer2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.DeviceUtils;

public class MyBroadcastReceiver extends BroadcastReceiver {
    public Context context;
    public IntentListener listener;

    public interface IntentListener {
        void onReceived(Context context, Intent intent);
    }

    public MyBroadcastReceiver(Context context) {
        this.context = context;
    }

    public void register(IntentFilter filter) {
        DeviceUtils.registerNotExported(context, this, filter);
    }

    public void setListener(IntentListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are silently dropped.
        if (listener == null) return;
        listener.onReceived(context, intent);
    }
}
