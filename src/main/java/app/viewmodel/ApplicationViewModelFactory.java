/*
 * Dagger factory that builds a new ApplicationViewModel each time get is called, asking the
 * Application provider for its value only then, not when create runs.
 */
package app.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationViewModelFactory implements Factory<ApplicationViewModel> {
  private final Provider<Application> applicationProvider;

  private ApplicationViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ApplicationViewModel get() {
    return new ApplicationViewModel(applicationProvider.get());
  }

  /**
   * Static entry point, since the constructor is private.
   */
  public static ApplicationViewModelFactory create(Provider<Application> applicationProvider) {
    return new ApplicationViewModelFactory(applicationProvider);
  }
}
