/*
 * Supplies the module's ApiClient: every get calls provideCache on the module again, which returns
 * ApiClient's shared instance. A null result is rejected with a NullPointerException, and create
 * only wraps the constructor.
 */
package modules;

import app.user.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheModule_ProvideCacheFactory implements Factory<ApiClient> {
  private final AppModule module;

  public CacheModule_ProvideCacheFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApiClient get() {
    return provideCache(module);
  }

  public static CacheModule_ProvideCacheFactory create(AppModule module) {
    return new CacheModule_ProvideCacheFactory(module);
  }

  public static ApiClient provideCache(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCache());
  }
}
