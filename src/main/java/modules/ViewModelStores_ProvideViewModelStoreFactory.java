/*
 * Returns the store scoped to the fragment's activity, so its view models are shared with that
 * activity's other users of the same store; a null result is rejected.
 */
package modules;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Preconditions;
import factory.ViewModelFactory;

public final class ViewModelStores_ProvideViewModelStoreFactory {
  public static ViewModelProvider provideViewModelStore(HomeComponentModule instance, ViewModelFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideViewModelStore(factory));
  }
}
