/*
 * Returns the store scoped to the fragment itself, through the module's
 * provideScreenViewModelStore, and rejects a null result.
 */
package modules;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Preconditions;
import factory.ViewModelFactory;

public final class ScreenViewModelStores_ProvideViewModelStoreFactory {
  public static ViewModelProvider provideViewModelStore(HomeComponentModule instance, ViewModelFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideScreenViewModelStore(factory));
  }
}
