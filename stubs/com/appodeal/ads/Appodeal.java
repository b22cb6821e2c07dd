package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the Appodeal ad SDK (not served): a cached ad type is loaded at once (a house ad, no network);
 * showing a loaded interstitial or rewarded video uses it up, and the viewer closes it (after watching it through)
 * on the next turn of the main thread.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    private static int loaded;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static boolean isInitialized(int adTypes) {
        return (loaded & adTypes) == adTypes;
    }

    public static boolean isLoaded(int adTypes) {
        return (loaded & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes) {
        return show(activity, adTypes, "default");
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        if (!isLoaded(adTypes)) return false;
        if (adTypes == BANNER_VIEW) return true;
        loaded &= ~adTypes;
        InterstitialCallbacks interstitial = interstitialCallbacks;
        RewardedVideoCallbacks video = rewardedVideoCallbacks;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adTypes == INTERSTITIAL && interstitial != null) interstitial.onInterstitialClosed();
            if (adTypes == REWARDED_VIDEO && video != null) {
                video.onRewardedVideoFinished(1, placement);
                video.onRewardedVideoClosed(true);
            }
        });
        return true;
    }

    public static java.util.List<NativeAd> getNativeAds(int count) {
        return new java.util.ArrayList<>();
    }

    public static void cache(Activity activity, int adTypes) {
        loaded |= adTypes | (adTypes & BANNER) * (BANNER_VIEW / BANNER);
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }
}
