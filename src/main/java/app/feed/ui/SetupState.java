package app.feed.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/** A screen whose view models come from the injected provider. */
public class SetupState extends Fragment {
    public ViewModelProvider viewModelProvider;
}
