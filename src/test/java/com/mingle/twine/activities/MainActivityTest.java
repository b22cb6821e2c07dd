/*
 * Checks MainActivity's bottom tabs, toolbar actions, badges, upload bar, banners and push extras,
 * most tests starting from startHome. Started screens are read back as classes through next, and
 * select changes the tab and then calls idle(0). Two tests replace RxJava's io or computation
 * scheduler with a TestScheduler, so delayed work runs only when the test triggers or advances it.
 * One of them also collects global RxJava errors to prove none were raised.
 */
package com.mingle.twine.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.feed.ui.MyFansFragment;
import app.home.HomeFragment;
import app.home.MainTabsFragment;
import app.home.MeFragment;
import app.home.VideosFragment;
import app.user.ApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.innovate.SingaporeSocial.R;
import com.mingle.global.model.eventbus.UploadFileOnProgressEvent;
import com.mingle.inbox.services.InboxService;
import com.mingle.inbox.services.MessagingClient;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity;
import com.mingle.twine.activities.inbox.RandomRewardActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent;
import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.pusher.client.connection.ConnectionState;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import launcher.HomeTestBase;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestBase {
    /**
     * Returns the Class of the next started intent that names a component; a class name that does
     * not load fails the test through an AssertionError.
     */
    private static Class<?> next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) intent = shadowOf(main).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void select(MainActivity main, int tab) {
        main.getBottomNavigationView().setSelectedItemId(tab);
        idle(0);
    }

    @Test
    public void aLikeFromHomeIsSignedWithTheActionTokensFetchedAtStart() throws Exception {
        startHome("Ada");
        ApiClient.getInstance().like(1, new java.util.HashMap<>()).blockingAwait();
        // Exactly one signed action, the like, is recorded after startup.
        assertEquals(java.util.Collections.singletonList("like"), server.signedActions);
    }

    @Test
    public void eachTabShowsItsScreenAndBackReturnsToMeet() throws Exception {
        MainActivity main = startHome("Mia");
        // Parallel arrays: each tab id pairs with the fragment class whose name is its tag, and
        // the inbox tab shows HomeFragment.
        int[] tabs = {R.id.tab_action_videos, R.id.tab_action_my_fans, R.id.tab_action_inbox, R.id.tab_action_me};
        Class<?>[] screens = {VideosFragment.class, MyFansFragment.class, HomeFragment.class, MeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            select(main, tabs[i]);
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(screens[i].getName());
            assertTrue(screens[i].getSimpleName(), tab.isVisible());
            // Back from any other tab must return to Meet, with MainTabsFragment shown and the
            // tab's fragment hidden.
            main.onBackPressed();
            idle(0);
            assertEquals(R.id.tab_action_meet, main.getBottomNavigationView().getSelectedItemId());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainTabsFragment.class.getName()).isVisible());
            assertTrue(!tab.isVisible());
        }
    }

    @Test
    public void toolbarActionsAndCoinsOpenTheirScreens() throws Exception {
        MainActivity main = startHome("Mia");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_filter);
        assertEquals(FeedFilterActivity.class, next(main));
        // The notification item is clicked through its action view rather than as a menu item.
        toolbar.getMenu().findItem(R.id.action_notification).getActionView().performClick();
        idle(0);
        assertEquals(NotificationsActivity.class, next(main));
        main.findViewById(R.id.layoutCoins).performClick();
        assertEquals(GetCoinsActivity.class, next(main));
        // A newly signed up user shows 100 coins.
        assertEquals("100", ((TextView) main.findViewById(R.id.tvCredits)).getText().toString());

        // The blocked users action is checked only after switching to the inbox tab.
        select(main, R.id.tab_action_inbox);
        assertTrue(toolbar.getMenu().findItem(R.id.action_blocked_users).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_blocked_users);
        idle(0);
        assertEquals(InboxBlockedUsersActivity.class, next(main));
    }

    @Test
    public void badgesAndTheUploadBarFollowTheirEvents() throws Exception {
        MainActivity main = startHome("Mia");
        User user = SessionManager.getInstance().getCurrentUser();
        // Counts set on the session user reach the bar only through the update events posted after
        // them.
        user.setNewFansCount(3);
        user.setNotificationCount(2);
        EventBus.getDefault().post(new MyFansCountUpdatedEvent());
        EventBus.getDefault().post(new UserReloadedEvent());
        idle(0);
        BottomNavigationView bar = main.getBottomNavigationView();
        // Badge indexes follow item order in the bar; index 2 shows the new fans count of 3.
        assertEquals("3", badge(bar, 2));
        assertEquals("1", badge(bar, 4));
        user.setPendingInboxCount(2);
        EventBus.getDefault().post(new com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent());
        assertEquals("3", badge(bar, 3)); // two waiting conversations and the start's unclaimed offer

        View progress = main.findViewById(R.id.uploadProgress);
        // The bar shows on an event with progress 40 and hides on the event whose third flag is
        // set with progress 100.
        EventBus.getDefault().post(new UploadFileOnProgressEvent(true, false, false, 40));
        assertEquals(View.VISIBLE, progress.getVisibility());
        EventBus.getDefault().post(new UploadFileOnProgressEvent(false, false, true, 100));
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * The bar's first child holds the items. Returns the badge text of the item at the given
     * index, or an empty string when the badge is hidden, so an absent badge compares as "".
     */
    private static String badge(BottomNavigationView bar, int index) {
        TextView badge = ((android.view.ViewGroup) bar.getChildAt(0)).getChildAt(index).findViewById(R.id.text_view_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void likesSinceLastLoginAndTheDiscountOfferShowAsBanners() throws Exception {
        User mia = signUp("Mia");
        signUp("Leo");
        // Leo likes Mia's id, and Mia is saved back as the current user before the app starts.
        ApiClient.getInstance().like(mia.getId(), new java.util.HashMap<>()).blockingAwait();
        SessionManager.getInstance().saveUser(mia);
        TestScheduler io = new TestScheduler();
        // From here io work runs only at each triggerActions call, which fixes the order of the
        // two banners.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        MainActivity main = (MainActivity) launcher.Screens.follow(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.mingle.twine.activities.onboarding.SplashScreenActivity.class));
        io.triggerActions();
        idle(0);
        // The discount offer banner comes first; the likes banner with a count of 1 is tapped only
        // after 700 ms and a second trigger.
        tapBanner(main, main.getString(R.string.tw_random_discount_offer_msg));
        assertEquals(RandomRewardActivity.class, next(main));
        idle(700);
        io.triggerActions();
        idle(0);
        tapBanner(main, main.getString(R.string.tw_notifications_message_people_liked, "1"));
        assertEquals(MyFansActivity.class, next(main));
    }

    @Test
    public void pushExtrasOpenTheirScreens() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        signUp("Mia");
        // Parallel arrays: null marks a push that starts no screen but selects the inbox tab,
        // where only MATCHED leaves the first tab selected.
        String[] types = {"like", "sale_event", "hi", "MATCHED"};
        Class<?>[] screens = {MyFansActivity.class, PowerAccountActivity.class, null, null};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("n_type", types[i]);
            MainActivity main = (MainActivity) launcher.Screens.follow(intent);
            // Handled before an inbox session is signed in: the match push's inbox refresh then raises no error.
            ReflectionHelpers.setField(TwineApplication.getInstance(), "inboxService", new InboxService(new MessagingClient(RuntimeEnvironment.getApplication())));
            // Advancing the test clock by two seconds runs the delayed push handling.
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            idle(0);
            // The push type is the failure message, so a failing case names itself.
            assertEquals(types[i], screens[i], next(main));
            if (screens[i] != null) continue;
            assertEquals(R.id.tab_action_inbox, main.getBottomNavigationView().getSelectedItemId());
            HomeFragment inbox = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            assertEquals(types[i], i == 3, inbox.isFirstTabSelected());
        }
        // One more second lets any later delayed work fire before the errors are checked.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(0);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void theBioPromptDueWhileAnotherScreenIsOverHomeIsNotShown() throws Exception {
        MainActivity main = startHome("Mia");
        // With another screen covering home for two seconds, no fragment with this tag is added.
        launcher.Screens.cover(main);
        idle(2000);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("LocationPromptDialog"));
    }
}
