/*
 * Dagger factory for PushNotificationConfigViewModel; each get call reads both providers and
 * builds a new view model, which reads the user's setting copy from the UserManager as it is
 * constructed, so each instance starts from the setting current at that moment.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushNotificationConfigViewModelFactory implements Factory<PushNotificationConfigViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserManager> repositoryProvider;

  private PushNotificationConfigViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PushNotificationConfigViewModel get() {
    return new PushNotificationConfigViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  /**
   * Static entry point; the constructor is private.
   */
  public static PushNotificationConfigViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new PushNotificationConfigViewModelFactory(applicationProvider, repositoryProvider);
  }
}
