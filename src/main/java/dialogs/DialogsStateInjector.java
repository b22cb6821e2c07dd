/*
 * Writes the given provider into the viewModelProvider field of a DialogsState instance.
 */
package dialogs;

import androidx.lifecycle.ViewModelProvider;

public final class DialogsStateInjector {
    public static void inject(DialogsState instance, ViewModelProvider viewModelProvider) {
        instance.viewModelProvider = viewModelProvider;
    }
}
