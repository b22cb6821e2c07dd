/*
 * Writes the given view model provider into HomeFragment's package-private field.
 */
package app.home;

import androidx.lifecycle.ViewModelProvider;

public final class HomeFragmentInjector {
    public static void inject(HomeFragment instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
