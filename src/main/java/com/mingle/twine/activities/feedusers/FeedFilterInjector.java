/*
 * Sets FeedFilterActivity's package-private view model provider, which setupContent reads.
 */
package com.mingle.twine.activities.feedusers;

import androidx.lifecycle.ViewModelProvider;

public final class FeedFilterInjector {
    public static void inject(FeedFilterActivity instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
