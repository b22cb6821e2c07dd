/*
 * Dagger factory for ChatViewModel: create keeps the two providers, and every get call asks each
 * one for a value and passes both to a new ChatViewModel, so each call yields a separate instance.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModelFactory implements Factory<ChatViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Gives the UserManager passed as the second constructor argument.
   */
  private final Provider<UserManager> repositoryProvider;

  private ChatViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatViewModel get() {
    return new ChatViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  public static ChatViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new ChatViewModelFactory(applicationProvider, repositoryProvider);
  }
}
