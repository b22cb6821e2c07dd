/*
 * Hands an AccountSettingsActivity its ViewModelProvider by writing it straight into the
 * activity's field.
 */
package com.mingle.twine.activities.settings;

import androidx.lifecycle.ViewModelProvider;

public final class AccountSettingsInjector {
    public static void inject(AccountSettingsActivity instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
