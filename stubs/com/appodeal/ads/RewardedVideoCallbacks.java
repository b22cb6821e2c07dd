package com.appodeal.ads;

/** Stands in for Appodeal's rewarded video callbacks (not served): the ones the stand-in calls. */
public interface RewardedVideoCallbacks {
    default void onRewardedVideoFinished(double amount, String name) {
    }

    default void onRewardedVideoClosed(boolean finished) {
    }
}
