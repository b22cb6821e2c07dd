/*
 * Assigns a ViewModelProvider to a MessagesState host's viewModelStore field.
 */
package app.media;

import androidx.lifecycle.ViewModelProvider;

public final class ViewModelStoreAssigner {

    public static void setViewModelStore(MessagesState host, ViewModelProvider store) {
        host.viewModelStore = store;
    }
}
