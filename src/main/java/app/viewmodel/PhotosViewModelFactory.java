/*
 * Dagger factory for PhotosViewModel; each get call reads the Application and UserManager
 * providers and builds a separate PhotosViewModel from them.
 */
package app.viewmodel;

import android.app.Application;

import app.user.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotosViewModelFactory implements Factory<PhotosViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Supplies the second constructor argument; it is read on every get, not at create.
   */
  private final Provider<UserManager> repositoryProvider;

  private PhotosViewModelFactory(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PhotosViewModel get() {
    return new PhotosViewModel(applicationProvider.get(), repositoryProvider.get());
  }

  /**
   * Static entry point because the constructor is private.
   */
  public static PhotosViewModelFactory create(Provider<Application> applicationProvider,
      Provider<UserManager> repositoryProvider) {
    return new PhotosViewModelFactory(applicationProvider, repositoryProvider);
  }
}
