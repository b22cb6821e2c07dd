package server;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.user.ApiClient;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Register;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import session.SessionManager;

/**
 * Runs the app against a fresh stub server, with Rx work on the calling thread, no signed-in
 * user, and the test class registered on the event bus.
 */
public abstract class ServerTestBase {
    protected final StubServer server = new StubServer();

    /** WorkManager running each job at once on the calling thread. */
    protected static void runJobsAtOnce() {
        TwineApplication app = TwineApplication.getInstance();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    @Before
    public void startServer() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SessionManager.getInstance().release();
        // Material's static snackbar queue outlives a test: a banner an earlier test left current would hold the next back.
        java.lang.reflect.Field bars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        bars.setAccessible(true);
        bars.set(null, null);
        ApiClient.setBaseUrl(server.start());
        app.core.AppConfig.realtimeUrl = server.realtimeUrl();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() throws Exception {
        launcher.Screens.closeAll();
        EventBus.getDefault().unregister(this);
        TwineApplication.getInstance().getRealtimeManager().disconnect();
        server.stop();
        // The realtime link posts its last states from its own thread after the test: a fresh bus keeps them from the next one's main-thread queue.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    /** Connects the app's realtime link, as the inbox account's answer does at home, and waits until the user's channel listens. */
    protected void listen(int userId) throws InterruptedException {
        // The old link is gone first, so that its subscription is not taken for the new one's.
        TwineApplication.getInstance().getRealtimeManager().disconnect();
        for (int i = 0; i < 200 && server.isListening(userId); i++) Thread.sleep(50);
        TwineApplication.getInstance().getRealtimeManager().reconnect();
        for (int i = 0; i < 200 && !server.isListening(userId); i++) Thread.sleep(50);
    }

    /** Makes a call of the app as another user, whose token it then sends. */
    protected static <T> T as(User other, java.util.concurrent.Callable<T> call) throws Exception {
        User me = SessionManager.getInstance().getCurrentUser();
        SessionManager.getInstance().saveUser(other);
        try {
            return call.call();
        } finally {
            SessionManager.getInstance().saveUser(me);
        }
    }

    /** Signs a new account up on the server and signs it in. */
    protected User signUp(String name) {
        Register register = new Register(TwineApplication.getInstance());
        register.setName(name);
        User user = ApiClient.getApi().signUp(register, 1).blockingGet();
        SessionManager.getInstance().saveUser(user);
        return user;
    }
}
