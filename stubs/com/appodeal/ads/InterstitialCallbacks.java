package com.appodeal.ads;

/** Stands in for Appodeal's interstitial callbacks (not served): the ones the stand-in calls. */
public interface InterstitialCallbacks {
    default void onInterstitialClosed() {
    }
}
