/*
 * Gives a PushNotificationConfigActivity its ViewModelProvider by assigning the activity's
 * viewModelProvider field directly, replacing any earlier value.
 */
package pushsettings;

import androidx.lifecycle.ViewModelProvider;

import com.mingle.twine.activities.settings.PushNotificationConfigActivity;

public final class PushNotificationConfigInjector {
    public static void inject(PushNotificationConfigActivity instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
