/*
 * Every get calls provideRepository on the module, which builds a new UserManager each time, so
 * nothing here caches it. A null result is rejected with a NullPointerException, and create only
 * wraps the constructor.
 */
package modules;

import app.user.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideRepositoryFactory implements Factory<UserManager> {
  private final AppModule module;

  public RepositoryModule_ProvideRepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UserManager get() {
    return provideRepository(module);
  }

  public static RepositoryModule_ProvideRepositoryFactory create(AppModule module) {
    return new RepositoryModule_ProvideRepositoryFactory(module);
  }

  public static UserManager provideRepository(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRepository());
  }
}
