package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.requests.Register;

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
public class IapProcessJobTest {
    private final StubServer server = new StubServer();
    private int creditEvents;

    @Subscribe
    public void onEvent(UserCreditsUpdatedEvent event) {
        creditEvents++;
    }

    @Before
    public void setUp() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SessionManager.getInstance().release();
        ApiClient.setBaseUrl(server.start());
        SyncUserJobTest.runJobsAtOnce();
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
    public void aPurchaseCreditsItsCoinsOnceAndARepeatedTokenNothing() {
        Register register = new Register(TwineApplication.getInstance());
        register.setName("Ada");
        User me = ApiClient.getApi().signUp(register, 1).blockingGet();
        SessionManager.getInstance().saveUser(me);
        IapTransaction transaction = new IapTransaction();
        transaction.setProductId("coins_500");
        transaction.setOrderId("GPA.1");
        transaction.setPurchaseToken("token-1");

        IapProcessJob.enqueue(transaction);
        IapProcessJob.enqueue(transaction);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(me.getCredits() + 550, SessionManager.getInstance().getCurrentUser().getCredits());
        assertEquals(2, creditEvents);
    }
}
