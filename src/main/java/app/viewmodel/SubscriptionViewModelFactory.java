/*
 * Dagger factory: every get call builds a new SubscriptionViewModel from the Application the
 * provider gives at that time.
 */
package app.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionViewModelFactory implements Factory<SubscriptionViewModel> {
  private final Provider<Application> applicationProvider;

  private SubscriptionViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SubscriptionViewModel get() {
    return new SubscriptionViewModel(applicationProvider.get());
  }

  /**
   * Only entry point, since the constructor is private; it does not read the provider.
   */
  public static SubscriptionViewModelFactory create(Provider<Application> applicationProvider) {
    return new SubscriptionViewModelFactory(applicationProvider);
  }
}
