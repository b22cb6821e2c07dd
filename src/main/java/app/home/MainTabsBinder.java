/*
 * Assigns a ViewModelProvider to a MainTabsFragment's package-visible field, which onViewCreated
 * reads.
 */
package app.home;

import androidx.lifecycle.ViewModelProvider;

public final class MainTabsBinder {
    public static void bindViewModelOwner(MainTabsFragment instance, ViewModelProvider viewModelOwner) {
        instance.viewModelOwner  = viewModelOwner;
    }
}
