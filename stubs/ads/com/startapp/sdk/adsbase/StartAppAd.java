// Stand-in for the StartApp ad SDK: showing an ad shows nothing, as there is never one to fill.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
