package modules;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import factory.ViewModelFactory;

/** Gives an activity's view models a store scoped to that activity. */
public class ActivityModule {
    private final FragmentActivity activity;

    public ActivityModule(FragmentActivity activity) {
        this.activity = activity;
    }

    ViewModelProvider provideViewModelStore(ViewModelFactory factory) {
        return new ViewModelProvider(activity, factory);
    }
}
