package adcallbacks;

import com.appodeal.ads.RewardedVideoCallbacks;

/** Hears how a rewarded video went; a subclass overrides what it needs. */
public abstract class RewardedAdListener implements RewardedVideoCallbacks {

    public void onAdNotReady() {
    }

    public void onAdShown() {
    }

    public void onRewardedVideoLoaded(boolean isPrecache) {
    }

    public void onRewardedVideoFinished(double amount, String name) {
    }

    public void onRewardedVideoClosed(boolean finished) {
    }
}
