package com.appodeal.ads;

/** Stands in for Appodeal's interstitial callbacks (not served); the stand-in never calls them. */
public interface InterstitialCallbacks {
}
