/*
 * Dagger factory for MeViewModel: each get call reads the Application and UserManager providers
 * and passes both to a new MeViewModel, which keeps the UserManager to read the user copy's
 * setting when profile visibility changes.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeViewModelFactory implements Factory<MeViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserManager> repositoryProvider;

  private MeViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MeViewModel get() {
    return new MeViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  /**
   * Static entry point; the private constructor only stores the providers.
   */
  public static MeViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new MeViewModelFactory(applicationProvider, repositoryProvider);
  }
}
