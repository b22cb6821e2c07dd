/*
 * Implements ViewModelProvider.Factory. create first looks up the requested class in the injected
 * providers map and returns that provider's instance. For classes missing from the map it falls
 * back to reflection, passing the application singleton and its component's repository as
 * constructor arguments.
 */
package factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.user.UserManager;

import com.mingle.twine.TwineApplication;

import java.util.Map;

import javax.inject.Provider;

/**
 * Creates view models through the providers keyed by class; one outside the map is built with its
 * (Application, UserManager) constructor, else as an AndroidViewModel or with no arguments.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The lookup is by exact class, so a subclass of a mapped view model is not found here.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator != null) {
            return (T) creator.get();
        }
        TwineApplication app = TwineApplication.getInstance();
        try {
            return modelClass.getConstructor(Application.class, UserManager.class)
                    .newInstance(app, app.getAppComponent().getRepository());
        } catch (NoSuchMethodException e) {
            // A class without the two-argument constructor, such as one with only an (Application)
            // constructor, goes to the stock factory. That factory uses the Application
            // constructor for an AndroidViewModel and the no-argument one otherwise.
            return ViewModelProvider.AndroidViewModelFactory.getInstance(app).create(modelClass);
        } catch (ReflectiveOperationException e) {
            // Reached when the constructor exists but cannot be called or throws.
            // NoSuchMethodException is caught first above because it is also a
            // ReflectiveOperationException.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
