package actions;

import com.appodeal.ads.InterstitialCallbacks;

/** Hears how an interstitial went; the plain instance hears nothing. */
public class BaseClickAction implements InterstitialCallbacks {

    /** The step that a screen's interstitial gate lets through. */
    public void proceed() throws Exception {
    }

    public void onAdNotReady() {
    }

    public void onAdShown() {
    }

    public void onInterstitialClosed() {
    }
}
