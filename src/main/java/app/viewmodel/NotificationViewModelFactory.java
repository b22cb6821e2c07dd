/*
 * Dagger factory that builds a new NotificationViewModel from the provider's current Application
 * on every get call.
 */
package app.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationViewModelFactory implements Factory<NotificationViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Private, so factories come only from create; the provider is stored here, not read.
   */
  private NotificationViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NotificationViewModel get() {
    return new NotificationViewModel(applicationProvider.get());
  }

  public static NotificationViewModelFactory create(Provider<Application> applicationProvider) {
    return new NotificationViewModelFactory(applicationProvider);
  }
}
