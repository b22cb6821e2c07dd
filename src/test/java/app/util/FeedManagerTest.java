/*
 * Exercises the FeedManager singleton against the stub server from ServerTestBase: fetching fans
 * and feed users, notification counts, credit rules, action tokens, inbox user creation, billing
 * without a store, and fan marks. setUp sends computation work to trampoline so each call has
 * finished when it returns, and clears every feed so no test sees another's lists. tearDown closes
 * the database and clears the Room singleton so the next test opens a new one. onEvent collects
 * each InboxCreateUserEvent in arrival order for the inbox test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;
import com.mingle.twine.room.TwineRoomDatabase;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppConfig;
import app.storage.DataAccess;
import app.user.ApiClient;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.schedulers.Schedulers;
import server.ServerTestBase;
import session.SessionManager;
import tokens.ActionTokenStorage;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest extends ServerTestBase {
    /**
     * One instance is shared by every test in the process, which is why setUp clears its feeds
     * first.
     */
    private final FeedManager feed = FeedManager.getInstance();
    private final List<InboxCreateUserEvent> inboxEvents = new ArrayList<>();
    private Context context;

    @Subscribe
    public void onEvent(InboxCreateUserEvent event) {
        inboxEvents.add(event);
    }

    @Before
    public void setUp() {
        // Trampoline runs each computation task at once on the calling thread, so the fetch calls
        // below can be asserted on straight after they return.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        feed.clearAllFeeds();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DataAccess.closeDatabase();
        // Setting the static instance field to null by reflection clears the cached database, so
        // the next test builds a fresh one instead of reusing the one closed above.
        Field instance = TwineRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void fetchMyFansKeepsTheServersFans() {
        User ben = signUp("Ben");
        User ada = signUp("Ada");
        // The like is sent while the last user signed up (Ada) is current, making her Ben's fan;
        // Ben is then saved to the session so the fetch returns his fans.
        ApiClient.getInstance().like(ben.getId(), null).blockingAwait();
        SessionManager.getInstance().saveUser(ben);

        feed.fetchMyFans();

        assertEquals(1, feed.getMyFans().size());
        assertEquals(ada.getId(), feed.getMyFans().get(0).getId());
    }

    @Test
    public void fetchFeedUsersPublishesTheFeedAndNullOnAServerError() {
        User ben = signUp("Ben");
        signUp("Ada");

        feed.fetchFeedUsers(true);
        assertTrue(feed.getFeedUsersLiveData().getValue().stream().anyMatch(u -> u.getId() == ben.getId()));

        // With the server stopped the second fetch fails, and the live data is expected to be set
        // to null rather than keep the first list.
        server.stop();
        feed.fetchFeedUsers(true);
        assertNull(feed.getFeedUsersLiveData().getValue());
    }

    @Test
    public void anUploadThatFailsBeforeItIsSentShowsItsErrorFromTheMainThread() throws Exception {
        // Passing null handlers restores the default io and main-thread schedulers, so the upload
        // runs on a real background thread and its toast has to be posted back to the main looper.
        RxJavaPlugins.setIoSchedulerHandler(null);
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(null);
        // An empty path gives an upload that fails before any request is made.
        feed.uploadVideo(context, "", null);
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds in all, idling the main looper
        // each time so a toast posted from the background thread can run.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    @Test
    public void unverifiedUsersDoNotCountWhoViewedMeNotifications() {
        signUp("Ada");
        // One who-viewed-me and one who-liked-me notification are saved; a just-signed-up user is
        // expected to be unverified, so only the like counts, giving 1 in both the live data and
        // AppConfig.
        for (Notification.NotificationInfo info : new Notification.NotificationInfo[]{
                new Notification.WhoViewedMeInfo(2), new Notification.WhoLikedMeInfo(1)}) {
            Notification notification = new Notification();
            notification.setInfo(info);
            DataAccess.saveNotificationAsync(notification).blockingGet();
        }

        feed.refreshNotificationCount(context);
        // Idling lets the count update posted to the main looper run before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1L, (long) feed.getNotificationCountLiveData().getValue());
        assertEquals(1L, AppConfig.getInstance().getNotificationCount(context));
    }

    @Test
    public void creditsMustReachTheRulesRequiredCredits() {
        // Credits 4 against a rule requiring 5 and costing 2: 4 is below 5, so not enough; raising
        // credits to 5 meets the requirement exactly, showing the check is at-least rather than
        // more-than.
        User user = new Gson().fromJson("{\"credits\":4,\"settings\":{\"credit_rules\":{\"secondary_rule\":"
                + "{\"cost\":{\"amount\":2},\"required_credits\":5}}}}", User.class);
        SessionManager.getInstance().saveUser(user);
        assertFalse(feed.hasEnoughCredits());
        assertEquals(2, feed.getCreditCost());

        user.setCredits(5);
        assertTrue(feed.hasEnoughCredits());
    }

    @Test
    public void actionTokensAreStoredAndAnEmptyAnswerKeepsThem() {
        signUp("Ada");
        ActionTokenSettingResponse synced = feed.fetchActionTokens().blockingGet();
        assertEquals(2, ActionTokenStorage.load(context).getActionTokens().size());

        // The second fetch is expected to get an empty answer, yet the returned response still
        // carries the stored version and both tokens.
        ActionTokenSettingResponse again = feed.fetchActionTokens().blockingGet();
        assertEquals(synced.getVersion(), again.getVersion());
        assertEquals(2, again.getActionTokens().size());
    }

    @Test
    public void createInboxUserPostsTheServersInboxId() {
        User ada = signUp("Ada");
        // Idling delivers the event posted on the main looper; the stub server gives inbox id 5000
        // plus the user id, so a user with id 3 would get 5003.
        feed.createInboxUser(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("success", inboxEvents.get(0).getStatus());
        assertEquals(5000 + ada.getId(), inboxEvents.get(0).getResponse().getInboxUserId());
    }

    @Test
    public void withNoStoreBillingStaysUnreadyAndPaysNothing() {
        List<Integer> updates = new ArrayList<>();
        // The listener records the size of each purchases list it receives; allMatch over an empty
        // list is true, so receiving no callback at all also passes.
        feed.initBillingClient(RuntimeEnvironment.getApplication(), (code, purchases) -> updates.add(purchases.size()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(feed.getBillingClient().isReady());
        feed.resumeBilling();
        feed.getBillingClient().queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.stream().allMatch(count -> count == 0));
        feed.releaseBillingClient();
    }

    /** With the computation pool held still the marks still land: they are made on the main thread, as the lists' other changes. */
    @Test
    public void aNewMarkAndAStatusUpdateChangeTheFansOnTheMainThread() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        // The list holds this same FeedUser instance, so changes made by the calls below are seen
        // through fan.
        FeedUser fan = new Gson().fromJson("{\"id\":7}", FeedUser.class);
        feed.setMyFans(new ArrayList<>(Collections.singletonList(fan)));
        feed.markUsersNewAsync(Collections.singletonList(7));
        assertTrue(fan.isNew());
        // An update for id 7 with is_new false is expected to clear the new mark on the matching
        // fan in the list.
        feed.updateFeedUserStatusAsync(new Gson().fromJson("{\"id\":7,\"is_new\":false}", FeedUser.class));
        assertFalse(fan.isNew());
    }
}
