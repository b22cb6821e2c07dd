package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerTestBase;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class IapProcessJobTest extends ServerTestBase {
    private int creditEvents;

    @Subscribe
    public void onEvent(UserCreditsUpdatedEvent event) {
        creditEvents++;
    }

    @Before
    public void setUp() {
        runJobsAtOnce();
    }

    @Test
    public void aPurchaseCreditsItsCoinsOnceAndARepeatedTokenNothing() {
        User me = signUp("Ada");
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
