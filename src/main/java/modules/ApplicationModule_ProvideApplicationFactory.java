/*
 * Supplies the Application held by the given AppModule. get delegates to the static
 * provideApplication, which calls the module and rejects a null result with a
 * NullPointerException. create only wraps the constructor, so each factory stays tied to one
 * module.
 */
package modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static ApplicationModule_ProvideApplicationFactory create(AppModule module) {
    return new ApplicationModule_ProvideApplicationFactory(module);
  }

  public static Application provideApplication(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
