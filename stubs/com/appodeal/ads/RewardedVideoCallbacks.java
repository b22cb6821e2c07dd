package com.appodeal.ads;

/** Stands in for Appodeal's rewarded video callbacks (not served); the stand-in never calls them. */
public interface RewardedVideoCallbacks {
}
