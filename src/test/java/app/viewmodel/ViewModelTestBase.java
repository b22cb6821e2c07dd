/*
 * Each test starts a new StubServer and points ApiClient at it, clears the session and the shared
 * fan list, and routes io and main-thread work to trampoline. Afterwards it clears the view
 * models, stops the server, resets the Rx plugins and drops the Room singleton. signUp registers
 * through the API and signs the new user in, and reload signs in the server's copy of a user.
 * viewModel gets models from the shared store.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.room.TwineRoomDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import app.storage.DataAccess;
import app.user.ApiClient;
import app.util.FeedManager;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;
import session.SessionManager;

/** A stub server, a signed-out session and every scheduler on the test's thread, so view models answer at once. */
abstract class ViewModelTestBase {
    final StubServer server = new StubServer();
    final ViewModelStore store = new ViewModelStore();
    Application app;

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // start returns the server's base URL, which must be set before any API call in the test.
        ApiClient.setBaseUrl(server.start());
        // Clears any session left by an earlier test.
        SessionManager.getInstance().release();
        app = RuntimeEnvironment.getApplication();
        // FeedManager is a process-wide singleton, so its fan list is replaced with an empty one.
        FeedManager.getInstance().setMyFans(new ArrayList<>());
    }

    @After
    public void stopServer() throws Exception {
        // Clears the view models before the server they talk to is stopped.
        store.clear();
        server.stop();
        // Restores the default schedulers so later test classes do not inherit trampoline.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        DataAccess.closeDatabase();
        Field database = TwineRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    User signUp(String name) {
        Register register = new Register(app);
        register.setName(name);
        return signIn(ApiClient.getApi().signUp(register, 1).blockingGet());
    }

    User signIn(User user) {
        SessionManager.getInstance().saveUser(user);
        return user;
    }

    /** The signed-in user as the server now has it. */
    User reload(User user) {
        // The fetched copy, not the object passed in, is what gets signed in, so the session
        // matches the server.
        return signIn(ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet());
    }

    <T extends ViewModel> T viewModel(Class<T> type) {
        // Using the shared store, repeated calls with the same class return the same instance
        // until stopServer clears it.
        return new ViewModelProvider(store, new ViewModelProvider.AndroidViewModelFactory(app)).get(type);
    }
}
