/*
 * Shows a banner through the app's InAppNotifications after posting to the main thread, so callers
 * on any thread may use it. Its click and timeout map onto the listener's accept and dismiss.
 */
package app.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import dialogs.InAppNotifications;

/** News and offers as an in-app banner on the screen in front, from any thread: a tap accepts, running out dismisses. */
public class InAppNotificationDialog {

    public interface Listener {
        void onAccept();

        void onDismiss();
    }

    public static void showMessage(String message, int iconRes, Listener listener) {
        // A bare message goes through with an empty title and image URL and no rounding.
        showNotification("", message, "", false, iconRes, listener);
    }

    public static void showNotification(String title, String message, String imageUrl, boolean round, int iconRes, Listener listener) {
        // With no title, the message moves into the title slot and the body is left empty, e.g.
        // ("", "Hi") shows "Hi" as the title.
        boolean noTitle = TextUtils.isEmpty(title);
        // The post runs on the main looper later, so the banner appears after this method returns.
        // The listener is called without a null check.
        new Handler(Looper.getMainLooper()).post(() -> InAppNotifications.showWithImage(noTitle ? message : title,
                noTitle ? "" : message, imageUrl, round, iconRes, new InAppNotifications.Listener() {
                    @Override
                    public void onClick() {
                        listener.onAccept();
                    }

                    @Override
                    public void onTimeout() {
                        listener.onDismiss();
                    }
                }));
    }
}
