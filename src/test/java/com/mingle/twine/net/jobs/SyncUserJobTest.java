package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.requests.Register;

import java.util.ArrayList;
import java.util.List;

import app.user.ApiClient;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StubServer;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SyncUserJobTest {
    private final StubServer server = new StubServer();
    private final List<Object> events = new ArrayList<>();

    /** WorkManager running each job at once on the calling thread. */
    static void runJobsAtOnce() {
        TwineApplication app = TwineApplication.getInstance();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SessionManager.getInstance().release();
        ApiClient.setBaseUrl(server.start());
        runJobsAtOnce();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    @Test
    public void syncReplacesTheSessionUserWithTheServersAndTellsOfNewCredits() throws Exception {
        Register register = new Register(TwineApplication.getInstance());
        register.setName("Ada");
        User me = ApiClient.getApi().signUp(register, 1).blockingGet();
        int credits = me.getCredits();
        me.setCredits(0);
        SessionManager.getInstance().saveUser(me);

        SyncUserJob.schedule();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(credits, SessionManager.getInstance().getCurrentUser().getCredits());
        assertTrue(events.get(0) instanceof UserCreditsUpdatedEvent);
        assertTrue(events.get(events.size() - 1) instanceof UserReloadedEvent);
        List<WorkInfo> runs = WorkManager.getInstance(TwineApplication.getInstance()).getWorkInfosForUniqueWork("SyncUserJob").get();
        assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
    }

    @Test
    public void withNoUserTheJobSucceedsWithoutAsking() throws Exception {
        SyncUserJob.schedule();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(TwineApplication.getInstance()).getWorkInfosForUniqueWork("SyncUserJob").get().get(0).getState());
        assertTrue(events.isEmpty());
    }
}
