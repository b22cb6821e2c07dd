/*
 * Dagger factory for LookingForViewModel: create stores the Application and UserManager providers,
 * and each get call reads both and builds a new LookingForViewModel, so the values are fetched
 * when a view model is made, not when the factory is.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LookingForViewModelFactory implements Factory<LookingForViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserManager> repositoryProvider;

  private LookingForViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LookingForViewModel get() {
    return new LookingForViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  public static LookingForViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new LookingForViewModelFactory(applicationProvider, repositoryProvider);
  }
}
