// Stand-in for the Facebook Audience Network settings: only the test-device call the app makes.
package com.facebook.ads;

/**
 * addTestDevice has an empty body here and registers nothing, unlike the real SDK.
 */
public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceHash) {
    }
}
