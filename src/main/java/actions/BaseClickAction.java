package actions;

import com.appodeal.ads.InterstitialCallbacks;

/** Hears how an interstitial went; the plain instance hears nothing. */
public class BaseClickAction implements InterstitialCallbacks {

    public void onAdNotReady() {
    }

    public void onAdShown() {
    }

    public void onInterstitialClosed() {
    }
}
