/*
 * Builds the root component. The builder collects an AppModule, build() rejects a missing one, and
 * the component sets up its providers once in its constructor. Because the repository provider is
 * wrapped in DoubleCheck, getRepository returns the same UserManager on every call to one
 * component. getApplication, by contrast, asks the module factory on each call.
 */
package app.di;

import android.app.Application;

import app.user.ApiClient;
import app.user.UserManager;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import modules.AppModule;
import modules.ApplicationModule_ProvideApplicationFactory;
import modules.CacheModule_ProvideCacheFactory;
import modules.RepositoryModule_ProvideRepositoryFactory;

public final class DaggerAppComponent {
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    private AppModule appModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when setAppModule was never called, so a built component
      // never holds a null module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new AppComponentImpl(appModule);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl self = this;

    private final AppModule appModule;

    private Provider<ApiClient> cacheProvider;

    private Provider<UserManager> repositoryProvider;

    private AppComponentImpl(AppModule appModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam);

    }

    private void initialize(final AppModule appModuleParam) {
      this.cacheProvider = DoubleCheck.provider(CacheModule_ProvideCacheFactory.create(appModuleParam));
      // DoubleCheck memoizes the first result, so the UserManager is a single instance per
      // AppComponentImpl and every caller of getRepository shares it.
      this.repositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideRepositoryFactory.create(appModuleParam));
    }

    @Override
    public Application getApplication() {
      return ApplicationModule_ProvideApplicationFactory.provideApplication(appModule);
    }

    @Override
    public UserManager getRepository() {
      // Reads through the memoized provider rather than the factory, so repeated calls never build
      // a second UserManager.
      return repositoryProvider.get();
    }
  }
}
