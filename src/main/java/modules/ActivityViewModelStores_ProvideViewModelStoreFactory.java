/*
 * Asks the activity module for its store and rejects a null result with a NullPointerException
 * through checkNotNullFromProvides.
 */
package modules;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Preconditions;
import factory.ViewModelFactory;

public final class ActivityViewModelStores_ProvideViewModelStoreFactory {
  public static ViewModelProvider provideViewModelStore(ActivityModule instance, ViewModelFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideViewModelStore(factory));
  }
}
