package com.appodeal.ads;

import android.app.Activity;

/** Stands in for the Appodeal ad SDK (not served): it is never initialised and never has an ad loaded. */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    public static boolean isInitialized(int adTypes) {
        return false;
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        return false;
    }

    public static java.util.List<NativeAd> getNativeAds(int count) {
        return new java.util.ArrayList<>();
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }
}
