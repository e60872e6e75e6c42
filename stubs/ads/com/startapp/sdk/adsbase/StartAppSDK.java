// Stand-in for the StartApp ad SDK's settings: only the test-ads switch the app sets.
package com.startapp.sdk.adsbase;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
