/*
 * Copies the given ViewModelProvider into the public viewModelProvider field of a ViewModelSetup
 * fragment.
 */
package config;

import androidx.lifecycle.ViewModelProvider;

public final class RouteStateHolder {
    public static void inject(ViewModelSetup instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
