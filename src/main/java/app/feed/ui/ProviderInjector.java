/*
 * Lets code in this package set a PeopleILikedFragment's view model provider field directly.
 */
package app.feed.ui;

import androidx.lifecycle.ViewModelProvider;

public final class ProviderInjector {

    public static void setProvider(PeopleILikedFragment fragment, ViewModelProvider provider) {
        fragment.viewModelProvider = provider;
    }
}
