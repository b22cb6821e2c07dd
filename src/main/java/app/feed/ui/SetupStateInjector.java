/*
 * Writes the given view model provider into a SetupState's public field; nothing else changes.
 */
package app.feed.ui;

import androidx.lifecycle.ViewModelProvider;

public final class SetupStateInjector {
    public static void inject(SetupState instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
