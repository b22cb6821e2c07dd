package actions;

import com.appodeal.ads.InterstitialCallbacks;

/** Hears how an interstitial went; the plain instance hears nothing. */
public class BaseClickAction implements InterstitialCallbacks {

    /** The step that a screen's interstitial gate lets through: the step under whichever name a screen gives it. */
    public void proceed() throws Exception {
        perform();
        execute();
        onAction();
    }

    public void perform() {
    }

    public void execute() {
    }

    public void onAction() {
    }

    public void onAdNotReady() {
    }

    public void onAdShown() {
    }

    public void onInterstitialClosed() {
    }
}
