package app.media;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * The edit-profile screen; its view models come from the injected provider.
 */
public class MessagesState extends Fragment {
    public ViewModelProvider viewModelStore;

    /** The screen holds no field to edit yet, so nothing can be left unsaved. */
    public boolean hasUnsavedChanges() {
        return false;
    }
}
