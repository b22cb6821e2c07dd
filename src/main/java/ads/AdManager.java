/*
 * Wraps Appodeal's static calls. initialize records the screen weakly and queues the SDK cache
 * call in AdSdkLoader. cacheInterstitial and destroyBanner later act on that recorded screen and
 * do nothing once it is gone. The show methods register the given callback object before showing,
 * then report the result of show straight to it.
 */
package ads;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

import actions.BaseClickAction;
import adcallbacks.RewardedAdListener;
import admanager.AdSdkLoader;
import java.lang.ref.WeakReference;

/** Shows the full-screen ads; when none can be shown the listener hears onAdNotReady. */
public class AdManager {
    /**
     * Weak so that a finished screen can still be collected; each reader checks get() for null.
     */
    private static WeakReference<Activity> adActivity = new WeakReference<>(null);

    /** Queues the SDK start for this screen; runPendingInit caches the banner, and the interstitial when one may show. */
    public static void initialize(Activity activity, boolean cacheInterstitial) {
        adActivity = new WeakReference<>(activity);
        AdSdkLoader.setPendingInit(() -> Appodeal.cache(activity, cacheInterstitial ? Appodeal.BANNER | Appodeal.INTERSTITIAL : Appodeal.BANNER));
    }

    public static void cacheInterstitial() {
        Activity activity = adActivity.get();
        // Caching is skipped while an interstitial is already loaded.
        if (activity != null && !Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.cache(activity, Appodeal.INTERSTITIAL);
        }
    }

    public static void destroyBanner() {
        Activity activity = adActivity.get();
        if (activity != null) {
            Appodeal.hide(activity, Appodeal.BANNER_VIEW);
        }
    }

    public static boolean isRewardedVideoReady() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    public static boolean isInterstitialReady() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    public static void preload(Activity activity) {
        Appodeal.cache(activity, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO);
    }

    public static void showRewardedVideo(Activity activity, RewardedAdListener listener) {
        showRewardedVideo(activity, listener, "default");
    }

    public static void showRewardedVideo(Activity activity, RewardedAdListener listener, String placement) {
        // Callbacks are set before show so the SDK's events for this showing reach this listener;
        // show's boolean then picks onAdShown or onAdNotReady.
        Appodeal.setRewardedVideoCallbacks(listener);
        if (Appodeal.show(activity, Appodeal.REWARDED_VIDEO, placement)) {
            listener.onAdShown();
        } else {
            listener.onAdNotReady();
        }
    }

    public static void showInterstitial(Activity activity, BaseClickAction action) {
        Appodeal.setInterstitialCallbacks(action);
        if (Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
            action.onAdShown();
        } else {
            action.onAdNotReady();
        }
    }
}
