/*
 * Assigns a ViewModelProvider to a MeFragment's package-visible viewModelProvider field.
 */
package app.home;

import androidx.lifecycle.ViewModelProvider;

public final class SecondaryTabsBinder {
    public static void bindViewModelOwner(MeFragment instance, ViewModelProvider viewModelOwner) {
        instance.viewModelProvider  = viewModelOwner;
    }
}
