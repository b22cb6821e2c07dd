package app.media;

import androidx.lifecycle.k0_2;

public final class ViewModelStoreAssigner {

    /**
     * Writes the store straight into the host's viewModelStore field.
     */
    public static void setViewModelStore(MessagesState host, k0_2 store) {
        host.viewModelStore = store;
    }
}
