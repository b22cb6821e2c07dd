/*
 * Makes changes on the stub server as other users and as the server itself, then checks that they
 * land in the running app as bus events, badge counts, session updates and screen changes. The
 * tests build on HomeTestBase: startHome or signUp gives a signed-in user, listen is called with
 * that user's id before any server change, and await polls the events list the base class fills
 * from the bus. Order matters: events is cleared between steps, so that await returns the event
 * caused by the latest change and not one left from an earlier step.
 */
package com.mingle.twine.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.BannedActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.DiscountRewardEvent;
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.ViewedMeCountUpdatedEvent;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import app.dialogs.MaintenanceDialog;
import app.user.ApiClient;
import launcher.HomeTestBase;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What changes on the server reaches the screens: over the user's realtime channel, and from the error of any call. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeManagerTest extends HomeTestBase {
    /**
     * Polls up to 200 times, 50 ms apart, so about 10 seconds at most; each round first runs the
     * main looper's due tasks so events posted there are in the list, then returns the first event
     * of the type, which may be an older one unless events was cleared.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(0);
            for (Object event : events) if (type.isInstance(event)) return type.cast(event);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    /**
     * Skips started intents until one names BannedActivity and returns that class name, or null
     * when none was started; other screens started on the way are passed over.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !BannedActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aLikeAMatchARewindAViewAMessageAndABanOnTheServerReachTheHomeScreen() throws Exception {
        User leo = ApiClient.getInstance().login("leo@example.com", StubServer.SEED_PASSWORD).blockingGet();
        MainActivity main = startHome("Ada");
        User me = SessionManager.getInstance().getCurrentUser();
        // Listening starts after the home screen is up and before any server change, so each
        // change below reaches the app as a channel event.
        listen(me.getId());

        // Leo's like raises the user's fans count from 0 to 1, shown on the My Fans tab badge.
        as(leo, () -> ApiClient.getInstance().like(me.getId(), new HashMap<>()).blockingGet());
        await(MyFansCountUpdatedEvent.class);
        TextView fans = main.getBottomNavigationView().findViewById(R.id.tab_action_my_fans).findViewById(R.id.text_view_badge);
        assertEquals("1", fans.getText().toString());

        // Liking Leo back makes a match, reported with Leo as the other user.
        ApiClient.getInstance().like(leo.getId(), new HashMap<>()).blockingAwait();
        assertEquals(leo.getId(), await(NewMatchedNotificationEvent.class).getOtherUserId());
        // Cleared so that the next wait for a fans count update sees the one caused by the rewind,
        // not the one left from Leo's first like.
        events.clear();
        as(leo, () -> ApiClient.getInstance().rewind(me.getId()).blockingGet());
        assertEquals(leo.getId(), await(ReceivedRewindEvent.class).getUserId());
        await(MyFansCountUpdatedEvent.class);
        assertEquals(android.view.View.GONE, fans.getVisibility()); // the server's count after the rewind
        events.clear();
        // A second user's like brings the count back to 1 and the badge shows it again.
        as(ApiClient.getInstance().login("sam@example.com", StubServer.SEED_PASSWORD).blockingGet(),
                () -> ApiClient.getInstance().like(me.getId(), new HashMap<>()).blockingGet());
        await(MyFansCountUpdatedEvent.class);
        assertEquals("1", fans.getText().toString());
        // Leo fetching the user's profile counts as a view, so the session user's viewed-me count
        // becomes 1.
        as(leo, () -> ApiClient.getInstance().fetchUser(me.getId(), new HashMap<>()).blockingGet());
        await(ViewedMeCountUpdatedEvent.class);
        assertEquals(1, SessionManager.getInstance().getCurrentUser().getViewedMeCount());

        // A message sent through the server reaches the inbox service, which then holds the
        // conversation the event names.
        server.sendMessage(leo.getId(), me.getId(), "photos", new byte[] {1});
        int conversation = await(InboxMessageCreatedEvent.class).getConversationId();
        assertNotNull(TwineApplication.getInstance().getInboxService().getConversation(conversation));

        // The ban arrives as BannedEvent, after which the home screen starts the banned screen and
        // finishes.
        server.ban(me.getId());
        await(BannedEvent.class);
        assertEquals(BannedActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void maintenanceShowsItsNoticeOnceAndABanErrorOpensTheBannedScreenNowAndAtTheNextStart() throws Exception {
        runJobsAtOnce();
        MainActivity main = startHome("Ada");
        server.setMaintenance(Instant.now().minusSeconds(60), Instant.now().plusSeconds(3600));
        // Both refreshes fail inside the maintenance window, yet the count of 1 below checks that
        // the second failure does not stack another dialog.
        TwineApplication.getInstance().refreshUserData();
        TwineApplication.getInstance().refreshUserData();
        idle(0);
        List<Fragment> notices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaintenanceDialog).collect(Collectors.toList());
        assertEquals(1, notices.size());
        assertTrue(((TextView) notices.get(0).requireView().findViewById(R.id.tvErrorMessage)).getText().toString().contains("maintenance"));
        // OK closes the notice, which the next failing call shows again; Close leaves the app.
        notices.get(0).requireView().findViewById(R.id.btnPrimary).performClick();
        idle(0);
        // After OK the dialog is gone from its tag, the class name; the next failing refresh shows
        // it anew under the same tag.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(MaintenanceDialog.class.getName()));
        TwineApplication.getInstance().refreshUserData();
        idle(0);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MaintenanceDialog.class.getName())).requireView().findViewById(R.id.btnSecondary).performClick();
        // The secondary button, Close, finishes the home screen.
        assertTrue(main.isFinishing());

        // With maintenance off the app is started again from the launcher, so the ban below meets
        // a live home screen.
        server.setMaintenance(null, null);
        main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        server.ban(SessionManager.getInstance().getCurrentUser().getId());
        // The refresh's error carries the ban: the banned screen starts at once, and the next
        // start from the launcher also ends on BannedActivity, so the ban holds across starts.
        TwineApplication.getInstance().refreshUserData();
        idle(0);
        assertEquals(BannedActivity.class.getName(), started(main));
        assertTrue(Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)) instanceof BannedActivity);
    }

    @Test
    public void theUsersOneOfferKeepsItsEndAndItsRewardReachesTheApp() throws Exception {
        User me = signUp("Ada");
        ApiClient.getInstance().getDiscountOffers().blockingGet(); // made before the user's channel listens
        listen(me.getId());
        Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // Starting the app delivers the reward event; the session user's single reward and the
        // first of its reward list hold the same end time.
        await(DiscountRewardEvent.class);
        String end = SessionManager.getInstance().getCurrentUser().getDiscountReward().getEndTime();
        assertEquals(end, SessionManager.getInstance().getCurrentUser().getDiscountRewards().get(0).getEndTime());
        // A second later, asking for the offers again returns the same end, so asking again does
        // not restart the offer.
        Thread.sleep(1000);
        assertEquals(end, ApiClient.getInstance().getDiscountOffers().blockingGet().get(0).getEndTime());
    }
}
