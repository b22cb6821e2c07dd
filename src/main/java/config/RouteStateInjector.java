/*
 * Stores the given ViewModelProvider in the public viewModelProvider field of a
 * PushNotificationConfigFragment by plain assignment.
 */
package config;

import androidx.lifecycle.ViewModelProvider;

public final class RouteStateInjector {
    public static void inject(PushNotificationConfigFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
