/*
 * Dagger factory for SearchViewModel: create stores the Application and UserManager providers, and
 * every get call reads both and builds a new SearchViewModel.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModelFactory implements Factory<SearchViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserManager> repositoryProvider;

  /**
   * Private, so the factory comes only from create; no provider is read here.
   */
  private SearchViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return new SearchViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  public static SearchViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new SearchViewModelFactory(applicationProvider, repositoryProvider);
  }
}
