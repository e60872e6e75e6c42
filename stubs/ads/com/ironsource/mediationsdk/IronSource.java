// Stand-in for the IronSource ad SDK: only the members the app calls. It fills no ad: every
// banner and interstitial load reports failure to its listener, and nothing is ever ready.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Keeps one interstitial listener in a static field, which loadInterstitial and showInterstitial
 * report to; banner failures go to each banner's own listener.
 */
public final class IronSource {
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    private static IronSourceError noFill() {
        return new IronSourceError(IronSourceError.ERROR_NO_FILL, "No ads to show");
    }

    /**
     * Ignores the activity and app key, so nothing is initialised, unlike the real SDK.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static void setUserId(String userId) {
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoadFailed(noFill());
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) banner.setBannerListener(null);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(noFill());
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(noFill());
    }
}
