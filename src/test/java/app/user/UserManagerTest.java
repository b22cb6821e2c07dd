/*
 * Tests the user repository from the app component against the stub server set up by the base
 * class. It covers unblocking, updating the user and its settings and labels, hiding from feed
 * search, and the daily set of feed users. Each test compares the session user, a fresh server
 * copy fetched through fetchMe, and the events that onEvent collects in posting order, so
 * events.get(0) is the first event posted.
 */
package app.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserSetting;
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.helpers.BlockHelper;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerTestBase;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends ServerTestBase {
    public final List<Object> events = new ArrayList<>();
    private UserManager userManager;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        userManager = TwineApplication.getInstance().getAppComponent().getRepository();
    }

    /**
     * Re-fetches the session user from the server, so checks see what the server holds.
     */
    private User fetchMe() {
        User me = SessionManager.getInstance().getCurrentUser();
        return ApiClient.getInstance().fetchUser(me.getId(), new java.util.HashMap<>()).blockingGet();
    }

    @Test
    public void unblockUserLiftsTheBlockHereAndOnTheServer() {
        User other = signUp("Ben");
        signUp("Ada");
        ApiClient.getInstance().blockUser(other.getId()).blockingAwait();
        // Saves the server's copy so that the session user already lists the block before
        // unblocking.
        SessionManager.getInstance().saveUser(fetchMe());

        userManager.unblockUser(other.getId()).blockingAwait();

        assertFalse(BlockHelper.isBlockedUser(SessionManager.getInstance().getCurrentUser().getBlockedUserIds(), other.getId()));
        assertFalse(BlockHelper.isBlockedUser(fetchMe().getBlockedUserIds(), other.getId()));
        assertEquals("unblock_user_success", ((UnblockUserEvent) events.get(0)).getStatus());
    }

    @Test
    public void aFailedUnblockTellsListenersAndKeepsTheUser() {
        // No account is signed up in this test, so unblocking user 7 fails, and the failure is
        // still reported as an event carrying the id.
        userManager.unblockUser(7).test().assertError(Throwable.class);

        UnblockUserEvent event = (UnblockUserEvent) events.get(0);
        assertEquals("unblock_user_failed", event.getStatus());
        assertEquals(7, event.getUserId());
    }

    @Test
    public void updateUserSavesTheServersCopyAndKeepsTheToken() {
        User me = signUp("Ada");
        // Edits a copy rather than the session user, so the change only lands through updateUser.
        User copy = userManager.getUserCopy();
        copy.setDisplayName("Ann");

        userManager.updateUser(copy).blockingFirst();

        User saved = SessionManager.getInstance().getCurrentUser();
        assertEquals("Ann", saved.getDisplayName());
        // The server's reply is saved, but the auth token from signup is kept.
        assertEquals(me.getAuthToken(), saved.getAuthToken());
        assertTrue(events.get(0) instanceof UserReloadedEvent);
    }

    @Test
    public void aCopyGetsAllSettingsOnWhileTheSessionUserHasNone() {
        signUp("Ada");
        UserSetting setting = userManager.getUserCopy().getUserSetting();
        // The copy has options 1 and 6 switched on while the session user has no setting object at
        // all.
        assertTrue(setting.getOption1() && setting.getOption6());
        assertEquals(null, SessionManager.getInstance().getCurrentUser().getUserSetting());
    }

    @Test
    public void updateUserSettingStoresTheSettingOnTheSessionUser() {
        signUp("Ada");
        UserSetting setting = userManager.getUserCopy().getUserSetting();
        setting.setOption2(false);

        userManager.updateUserSetting(setting).blockingFirst();

        assertFalse(SessionManager.getInstance().getCurrentUser().getUserSetting().getOption2());
        assertTrue(events.get(0) instanceof UserSetttingUpdatedEvent);
    }

    @Test
    public void labelIdsFollowTheServersOrderAndNewLabelsBecomeKnown() {
        signUp("Ben");
        // The first account creates "Books" on the server, so for the second account it is an
        // existing label and "Hiking" is a new one.
        userManager.updateLabels(new ArrayList<>(Arrays.asList("Books"))).blockingFirst();
        signUp("Ada");

        ArrayList<Label> labels = userManager.updateLabels(new ArrayList<>(Arrays.asList("Hiking", "Books"))).blockingFirst();

        User me = SessionManager.getInstance().getCurrentUser();
        assertEquals("Hiking", labels.get(0).getName());
        // Label ids are stored in the order the server returned the labels.
        assertArrayEquals(new int[]{labels.get(0).getId(), labels.get(1).getId()}, me.getLabelIds());
        assertTrue(me.getLabelSetting().getAvailableLabels().stream().anyMatch(l -> l.getName().equals("Hiking")));
    }

    @Test
    public void aUserHiddenFromFeedSearchLeavesOthersDailySet() {
        User ada = signUp("Ada");
        // Hiding the user sets the session flag and posts FeedSearchHiddenChanged.
        userManager.updateFeedSearchHidden(ada.getId(), true).blockingFirst();
        assertTrue(SessionManager.getInstance().getCurrentUser().isFeedSearchHidden());
        assertTrue(events.get(0) instanceof FeedSearchHiddenChanged);
        signUp("Ben");

        // Fetched while the second account is signed in, and the hidden account must not be in it.
        List<FeedUser> daily = userManager.getDailySetOfFeedUsers().blockingGet();
        assertFalse(daily.stream().anyMatch(u -> u.getId() == ada.getId()));
        // Sending one id back returns JSON whose liked_ids starts with that id.
        assertEquals(daily.get(0).getId(), userManager.sendDailySetIds(Arrays.asList(daily.get(0).getId())).blockingFirst()
                .getAsJsonArray("liked_ids").get(0).getAsInt());
    }
}
