/*
 * Checks the static storage helpers against a fresh Room database under Robolectric, saving,
 * merging, reading and deleting notifications, feed users, the current user row and charms. setUp
 * swaps the io and main-thread schedulers for trampoline, so each async call finishes on the test
 * thread before the next line runs. It also registers for ReloadNotifications so that reloads
 * counts each one posted. tearDown undoes both, closes the database and clears the database
 * singleton so the next test starts empty.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.eventbus.ReloadNotifications;
import com.mingle.twine.room.TwineRoomDatabase;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import events.EventBusHelper;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    /**
     * Counts the ReloadNotifications events received during one test.
     */
    private int reloads;

    @Subscribe
    public void onEvent(ReloadNotifications event) {
        reloads++;
    }

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        EventBusHelper.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHelper.getDefault().unregister(this);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        DataAccess.closeDatabase();
        // Nulls the static instance field so that getDatabase builds a new database for the next
        // test instead of reusing the closed one.
        Field instance = TwineRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Notification notification(int conversationId, long createdAt) {
        Notification n = new Notification();
        n.setConversationId(conversationId);
        n.setCreatedAt(createdAt);
        // Each notification carries a WhoViewedMeInfo payload, used to check that the info keeps
        // its subtype after storage.
        n.setInfo(new Notification.WhoViewedMeInfo(3));
        return n;
    }

    private static FeedUser feedUser(int id, boolean inDeck, long createdTime) {
        FeedUser u = new FeedUser();
        u.setId(id);
        u.setInMeetDeck(inDeck);
        u.setCreatedTime(createdTime);
        return u;
    }

    @Test
    public void savesReadsAndDeletesNotifications() {
        long older = DataAccess.saveNotificationAsync(notification(5, 1000)).blockingGet();
        long newer = DataAccess.saveNotificationAsync(notification(6, 2000)).blockingGet();
        // Each save posts one ReloadNotifications, so two saves give two.
        assertEquals(2, reloads);

        List<Notification> all = DataAccess.getNotificationsSync();
        // Notifications come back newest first: createdAt 2000 comes before 1000.
        assertEquals(Arrays.asList(newer, older), Arrays.asList(all.get(0).getId(), all.get(1).getId()));
        assertTrue(all.get(0).getInfo() instanceof Notification.WhoViewedMeInfo);
        assertEquals(2, DataAccess.getNotificationCountSync());

        // Deleting posts a third reload, and with trampoline schedulers the delete is done by the
        // time of the next read.
        DataAccess.deleteNotificationsAsync(Collections.singletonList(older));
        assertEquals(1, DataAccess.getNotificationsSync().size());
        assertEquals(3, reloads);
    }

    @Test
    public void storesFeedUsersAndReadsThemByIds() {
        DataAccess.saveFeedUserAsync(feedUser(7, true, 20));
        DataAccess.updateFeedUserAsync(feedUser(42, true, 10));
        // User 9 is saved through the online update and is not in the meet deck.
        DataAccess.updateFeedUserOnlineAsync(feedUser(9, false, 5));

        // Id 8 was never stored, so only 7 and 42 come back.
        List<FeedUser> found = DataAccess.Companion.getFeedUsersByIds(Arrays.asList(7, 42, 8)).blockingGet();
        assertEquals(2, found.size());
        // The single-user lookup takes the id as a string.
        assertEquals(42, DataAccess.getFeedUserByIdSync("42").getId());
        List<FeedUser> deck = DataAccess.getAllFeedUsersAsync().blockingGet();
        // 42 (created at 10) comes before 7 (created at 20).
        assertEquals(Arrays.asList(42, 7), Arrays.asList(deck.get(0).getId(), deck.get(1).getId()));

        DataAccess.deleteUsersAsync(Collections.singletonList(7));
        assertNull(DataAccess.getFeedUserByIdSync("7"));
        // A null id list ends in an error with no list emitted.
        DataAccess.Companion.getFeedUsersByIds(null).test().assertNoValues().assertError(Throwable.class);
    }

    @Test
    public void userRowRoundTripKeepsSessionCredentials() {
        User session = new User();
        session.setAuthKey("key");
        session.setPreferences(Collections.singletonMap("lang", "en"));
        SessionManager.getInstance().saveUser(session);

        User fresh = new User();
        fresh.setId(3);
        fresh.setAuthKey("other");
        ArrayList<UserPhoto> photos = new ArrayList<>(Collections.singletonList(new UserPhoto()));
        fresh.setPhotos(photos);
        // saveCurrentUser copies the session user's auth key and preferences onto the passed user,
        // replacing its own key "other".
        DataAccess.saveCurrentUser(fresh);
        assertEquals("key", fresh.getAuthKey());
        assertEquals("en", fresh.getPreferences().get("lang"));

        DataAccess.saveUserAsync(fresh);
        // Reads the row straight from the DAO to check what was stored, including the photo list.
        User stored = TwineRoomDatabase.getDatabase(TwineApplication.getInstance()).twineDao().getUser();
        assertEquals(3, stored.getId());
        assertEquals("key", stored.getAuthKey());
        assertEquals(1, stored.getPhotos().size());
    }

    @Test
    public void charmsAreStoredMergedAndDeleted() {
        Charm stored = new Charm();
        stored.setId(4);
        stored.setName("Ann");
        stored.setProfile_photo_url("http://127.0.0.1/a.jpg");
        stored.setRead(true);
        DataAccess.saveCharmAsync(stored);

        Charm incoming = new Charm();
        incoming.setId(4);
        // The merge fills the incoming charm from the stored row, so it gains the stored name and
        // read flag.
        DataAccess.updateCharmAsync(incoming, true);
        assertEquals("Ann", incoming.getName());
        assertTrue(incoming.isRead());

        DataAccess.deleteCharmAsync(DataAccess.getCharmByIdSync(4)).subscribe();
        assertNull(DataAccess.getCharmByIdSync(4));
        // Deleting a null charm returns null rather than a completable.
        assertNull(DataAccess.deleteCharmAsync(null));
    }
}
