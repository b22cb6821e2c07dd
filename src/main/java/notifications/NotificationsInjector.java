/*
 * Hands a NotificationsActivity its ViewModelProvider by assigning the activity's
 * viewModelProvider field directly, replacing any earlier value.
 */
package notifications;

import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.activities.notification.NotificationsActivity;

public final class NotificationsInjector {
    public static void inject(NotificationsActivity instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
