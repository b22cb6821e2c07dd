package app.feed.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import app.home.MainTabsFragment;
import app.user.ApiClient;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.PeopleILikedActivity;
import com.mingle.twine.activities.feedusers.WhoViewedMeActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import launcher.HomeTestBase;
import org.greenrobot.eventbus.EventBus;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user lists of the home screen: who is online, who viewed me, people I liked. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUsersFragmentTest extends HomeTestBase {
    /**
     * Signs a user up, then reports activity for it with a blocking call so it counts as online
     * before the list loads.
     */
    private User active(String name) {
        User user = signUp(name);
        ApiClient.getInstance().updateActivityStatus(user.getId(), new Base(TwineApplication.getInstance()).getParams()).blockingAwait();
        return user;
    }

    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the library's private mListener field and calls onRefresh directly, without the
        // gesture, so it depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(0);
    }

    /** Opens the first user of the list and returns the profile screen. */
    private static FeedProfileActivity openFirst(android.app.Activity screen, RecyclerView list) throws Exception {
        // Clicks the first row on screen, which is the first user only while the list is scrolled
        // to the top.
        list.getChildAt(0).performClick();
        idle(0);
        return (FeedProfileActivity) Screens.follow(shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the Online tab of the home screen. */
    private static OnlineUsersFragment showOnline(MainActivity main) {
        // The tabs fragment is found by its full class name tag, and the tab is chosen through its
        // own selection method.
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentByTag(MainTabsFragment.class.getName());
        tabs.onTabSelected(MainTabsFragment.TabsAdapter.ONLINE_TAB);
        idle(0);
        return (OnlineUsersFragment) tabs.getOnlineFragment();
    }

    @Test
    public void theOnlineTabListsRefreshesAndOpensProfiles() throws Exception {
        active("Leo");
        MainActivity main = startHome("Kim");
        OnlineUsersFragment online = showOnline(main);
        RecyclerView list = findList(online.getView());
        // One other active user at the start, then 2 after the pull and 3 after the header button.
        assertEquals(1, list.getAdapter().getItemCount());
        User me = SessionManager.getInstance().getCurrentUser();
        active("Sam");
        // Saves the earlier user back into the session after each new signUp, so the reload runs
        // as that user.
        SessionManager.getInstance().saveUser(me);
        pull(online.getView().findViewById(R.id.swipeRefresh));
        assertEquals(2, list.getAdapter().getItemCount());
        active("Ann");
        SessionManager.getInstance().saveUser(me);
        online.getView().findViewById(R.id.headerAction).performClick();
        idle(500);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are opened in list order, and the profile's title is the name in lower case.
        assertEquals("leo", openFirst(main, list).getTitle().toString());
        online.getView().findViewById(R.id.filterButton).performClick();
        idle(0);
        assertEquals(FeedFilterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndOfTheOnlineListLoadsTheNextPage() throws Exception {
        // Eleven active users: the first page shows 10 of them and scrolling 5000 px down loads
        // the eleventh.
        for (int i = 0; i < 11; i++) active("User" + i);
        MainActivity main = startHome("Kim");
        RecyclerView list = findList(showOnline(main).getView());
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 5000);
        idle(0);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void theOnlineListScrollsAgainOnceASelectionEnds() throws Exception {
        active("Leo");
        MainActivity main = startHome("Kim");
        OnlineUsersFragment online = showOnline(main);
        // Enters selection through the fragment's own view model; back must end it and report that
        // it handled the press.
        new androidx.lifecycle.ViewModelProvider(online).get(viewmodel.OnlineUsersViewModel.class).enterSelection();
        idle(300);
        assertTrue(online.onBackPressed());
        // The list must scroll again once selection ends.
        assertTrue(findList(online.getView()).getLayoutManager().canScrollVertically());
    }

    /**
     * Searches the view tree depth first and returns the first RecyclerView found, or null if
     * there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void whoViewedMeListsTheUsersWhoOpenedMyProfile() throws Exception {
        User kim = signUp("Kim");
        signUp("Leo");
        ApiClient.getInstance().fetchUser(kim.getId(), new Base(TwineApplication.getInstance()).getParams()).blockingGet();
        SessionManager.getInstance().saveUser(kim);
        // The who-viewed-me screen is opened with its own intent and followed until it starts.
        android.app.Activity screen = Screens.follow(WhoViewedMeActivity.createIntent(RuntimeEnvironment.getApplication(), "test"));
        RecyclerView list = findList(screen.findViewById(R.id.layoutContent));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("leo", openFirst(screen, list).getTitle().toString());
    }

    @Test
    public void peopleILikedListsLikesAndItsMeetButtonOpensMeet() throws Exception {
        User kim = signUp("Kim");
        android.app.Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), PeopleILikedActivity.class));
        // Before any like the empty view shows, and its meet button leads to the home activity.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        screen.findViewById(R.id.meetButton).performClick();
        idle(0);
        Intent meet = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), meet.getComponent().getClassName());

        // One like by id through the API, then the screen is opened afresh so the list loads it.
        ApiClient.getInstance().like(1, new java.util.HashMap<>()).blockingAwait();
        screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), PeopleILikedActivity.class));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("anna", openFirst(screen, list).getTitle().toString());
    }

    @Test
    public void verifiedUsersGetTheViewedMeTabRefreshedOnAPowerAccountChange() throws Exception {
        User kim = signUp("Kim");
        signUp("Leo");
        ApiClient.getInstance().fetchUser(kim.getId(), new Base(TwineApplication.getInstance()).getParams()).blockingGet();
        Field verified = User.Settings.class.getDeclaredField("verified");
        verified.setAccessible(true);
        // Sets the settings' private verified flag by reflection.
        verified.set(kim.getSettings(), true);
        // A viewed-me count of 1 must show as 1 on the badge once the app restarts from the splash
        // screen.
        kim.setViewedMeCount(1);
        SessionManager.getInstance().saveUser(kim);
        MainActivity main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(),
                com.mingle.twine.activities.onboarding.SplashScreenActivity.class));
        assertEquals("1", ((TextView) main.findViewById(R.id.viewedMeBadge)).getText().toString());
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentByTag(MainTabsFragment.class.getName());
        tabs.onTabSelected(MainTabsFragment.TabsAdapter.VIEWED_ME_TAB);
        idle(0);
        RecyclerView list = findList(tabs.getViewedMeFragment().getView());
        assertEquals(1, list.getAdapter().getItemCount());

        signUp("Sam");
        ApiClient.getInstance().fetchUser(kim.getId(), new Base(TwineApplication.getInstance()).getParams()).blockingGet();
        SessionManager.getInstance().saveUser(kim);
        // The power account event must reload the viewed-me list, which goes from 1 to 2 users.
        EventBus.getDefault().post(new PowerAccountUpdatedEvent());
        idle(0);
        assertEquals(2, list.getAdapter().getItemCount());
        tabs.onTabSelected(MainTabsFragment.TabsAdapter.MEET_TAB);
        // Tapping the people-viewed banner switches back to the viewed-me tab, and the list keeps
        // its 2 users.
        tapBanner(main, main.getString(R.string.tw_notifications_message_people_viewed, "1"));
        assertEquals(MainTabsFragment.TabsAdapter.VIEWED_ME_TAB, tabs.getCurrentPage());
        idle(0);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
