/*
 * Checks that a registered HardwareReceiver turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into
 * listener calls. Reason homekey gives onHomeKey, recentapps gives onRecentApps, and any other
 * reason or no reason gives nothing. After unregister, no broadcast reaches the listener.
 */
package com.zenletra.floatviewer2.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HardwareReceiverTest {
    /**
     * Each callback appends a token, so both the count and the order of calls show up in one
     * string.
     */
    private final StringBuilder calls = new StringBuilder();

    private void send(String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (reason != null) intent.putExtra("reason", reason);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Delivery happens on the main looper, so it is idled before the next send.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void closeDialogReasonsBecomeHomeAndRecentAppsCallbacks() {
        HardwareReceiver receiver = new HardwareReceiver(RuntimeEnvironment.getApplication());
        receiver.setListener(new HardwareReceiver.SystemKeyListener() {
            @Override public void onHomeKey() { calls.append("home;"); }
            @Override public void onRecentApps() { calls.append("recent;"); }
        });
        receiver.register();
        send("homekey");
        send("recentapps");
        // Neither "lock" nor a missing reason may add anything to calls.
        send("lock");
        send(null);
        receiver.unregister();
        // Sent after unregister, so a fourth token here would fail the final check.
        send("homekey");
        assertEquals("home;recent;", calls.toString());
    }
}
