package modules;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import factory.ViewModelFactory;

/** Gives a fragment two stores: the general one, shared with its activity, and its own screen one. */
public class HomeComponentModule {
    private final Fragment fragment;

    public HomeComponentModule(Fragment fragment) {
        this.fragment = fragment;
    }

    ViewModelProvider provideViewModelStore(ViewModelFactory factory) {
        return new ViewModelProvider(fragment.requireActivity(), factory);
    }

    ViewModelProvider provideScreenViewModelStore(ViewModelFactory factory) {
        return new ViewModelProvider(fragment, factory);
    }
}
