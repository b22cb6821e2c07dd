/*
 * Dagger factory: each get call takes the current Application from the provider and builds a new
 * HomeTabsViewModel with it.
 */
package app.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeTabsViewModelFactory implements Factory<HomeTabsViewModel> {
  private final Provider<Application> applicationProvider;

  private HomeTabsViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HomeTabsViewModel get() {
    return new HomeTabsViewModel(applicationProvider.get());
  }

  /**
   * Only way to build the factory, as the constructor is private.
   */
  public static HomeTabsViewModelFactory create(Provider<Application> applicationProvider) {
    return new HomeTabsViewModelFactory(applicationProvider);
  }
}
