/*
 * Dagger factory whose get builds a new FeedViewModel from the value the Application provider
 * gives at that call; nothing is read from the provider before then.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/** FeedViewModel takes no repository, so the one handed to create is not kept. */
public final class FeedViewModelFactory implements Factory<FeedViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Private, so instances come only from create.
   */
  private FeedViewModelFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FeedViewModel get() {
    return new FeedViewModel(applicationProvider.get());
  }

  public static FeedViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new FeedViewModelFactory(applicationProvider);
  }
}
