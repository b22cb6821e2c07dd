/*
 * Shows short banners as Snackbars on whichever activity is currently visible. show and showHi
 * both go through showWithImage. A tap dismisses the banner and calls onClick; onTimeout runs only
 * when the banner runs out on its own.
 */
package dialogs;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;
import com.mingle.twine.TwineApplication;

/** Short banners on the screen in front; a tap calls onClick, running out calls onTimeout. */
public class InAppNotifications {

    public interface Listener {
        void onClick();

        void onTimeout();
    }

    public static void show(String message, int iconRes, Listener listener) {
        showWithImage(message, "", null, false, iconRes, listener);
    }

    public static void showHi(String message, String photoUrl, boolean round, String otherPhotoUrl, Listener listener) {
        showWithImage(message, "", photoUrl, round, 0, listener);
    }

    public static void showWithImage(String title, String text, String imageUrl, boolean round, int iconRes, Listener listener) {
        // With no visible activity the banner is dropped, and the listener hears neither callback.
        Activity activity = TwineApplication.getInstance().getVisibleActivity();
        if (activity == null) {
            return;
        }
        // An empty or null text gives the title alone; title Hi and text there become two lines,
        // Hi then there.
        String message = text == null || text.isEmpty() ? title : title + "\n" + text;
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        if (listener != null) {
            // dismiss() here counts as a manual dismiss rather than a timeout, so a tap never also
            // triggers onTimeout.
            snackbar.getView().setOnClickListener(v -> {
                snackbar.dismiss();
                listener.onClick();
            });
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar bar, int event) {
                    // Swipes, manual dismisses and a newer banner replacing this one are all
                    // ignored; only the timeout is reported.
                    if (event == DISMISS_EVENT_TIMEOUT) {
                        listener.onTimeout();
                    }
                }
            });
        }
        snackbar.show();
    }
}
