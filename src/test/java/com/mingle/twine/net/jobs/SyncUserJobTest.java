/*
 * Runs SyncUserJob through WorkManager, with jobs run at once, and checks what it does to the
 * session and the bus. With a signed-up user the job replaces the stored user with the server's
 * and posts a credits event first and a reload event last; with no user it posts nothing. Both
 * tests read the unique work named "SyncUserJob" to see it succeed.
 */
package com.mingle.twine.net.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerTestBase;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SyncUserJobTest extends ServerTestBase {
    /**
     * Every event posted during the test, in posting order, since onEvent takes Object.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        runJobsAtOnce();
    }

    @Test
    public void syncReplacesTheSessionUserWithTheServersAndTellsOfNewCredits() throws Exception {
        User me = signUp("Ada");
        int credits = me.getCredits();
        // Credits are changed only in the saved session user, so the count after the sync comes
        // from the server's copy, not the saved one.
        me.setCredits(0);
        SessionManager.getInstance().saveUser(me);

        SyncUserJob.schedule();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(credits, SessionManager.getInstance().getCurrentUser().getCredits());
        assertTrue(events.get(0) instanceof UserCreditsUpdatedEvent);
        assertTrue(events.get(events.size() - 1) instanceof UserReloadedEvent);
        // The first work info of the unique work is the run this schedule started.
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
