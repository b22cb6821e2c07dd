/*
 * Dagger factory for FilterViewModel; every get call reads both providers afresh and constructs a
 * new FilterViewModel from the Application and UserManager they give, in that argument order.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterViewModelFactory implements Factory<FilterViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserManager> repositoryProvider;

  /**
   * Private, so create is the only way to build the factory; it stores the providers without
   * calling them.
   */
  private FilterViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FilterViewModel get() {
    return new FilterViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  public static FilterViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new FilterViewModelFactory(applicationProvider, repositoryProvider);
  }
}
