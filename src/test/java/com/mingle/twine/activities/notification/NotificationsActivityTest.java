/*
 * Tests the notification list against its local Room database. save stores a notification through
 * DataAccess, openList opens the screen and runs pending work, and tap clicks a list row and
 * returns the intent it started. After each test the database is closed and the database class's
 * static instance field is cleared by reflection, so the next test gets a new one. The tests cover
 * marking a tapped item read, the screen each notification kind opens, and deleting old
 * notifications when the list opens.
 */
package com.mingle.twine.activities.notification;

import android.content.Intent;
import android.widget.ListView;

import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.models.Notification;

import com.mingle.twine.room.TwineRoomDatabase;

import java.lang.reflect.Field;

import app.home.MeTabTestBase;
import app.storage.DataAccess;
import launcher.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest extends MeTabTestBase {

    @After
    public void dropDatabase() throws Exception {
        // Closing leaves the static instance field set, so it is also nulled to force a new
        // database to be built next time.
        DataAccess.closeDatabase();
        Field instance = TwineRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theListShowsNotificationsAndATapMarksOneRead() throws Exception {
        signUp("Ada");
        // Saves one who-liked-me notification created now.
        save(new Notification.WhoLikedMeInfo(2), System.currentTimeMillis());
        NotificationsActivity screen = openList();
        // The row text includes the phrase who liked me.
        assertTrue(Screens.texts(screen).contains("who liked me"));
        tap(screen, 0);
        assertTrue(DataAccess.getNotificationsSync().get(0).isRead());
    }

    private static void save(Notification.NotificationInfo info, long createdAt) {
        Notification notification = new Notification();
        notification.setInfo(info);
        notification.setCreatedAt(createdAt);
        // Blocks until the save completes, so the screen finds the row.
        DataAccess.saveNotificationAsync(notification).blockingGet();
    }

    private NotificationsActivity openList() throws Exception {
        NotificationsActivity screen = (NotificationsActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
        // Runs main-looper work so the list has loaded before the caller inspects it.
        idle();
        return screen;
    }

    private static Intent tap(NotificationsActivity screen, int position) {
        // The list is the root view of the activity's first fragment.
        shadowOf((ListView) screen.getSupportFragmentManager().getFragments().get(0).getView()).performItemClick(position);
        idle();
        // Returns null when the tap started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void openingANotificationOpensItsTarget() throws Exception {
        signUp("Ada");
        long now = System.currentTimeMillis();
        save(new Notification.WhoLikedMeInfo(1), now);
        // Created a second earlier; the test expects newest first, so this message sits at
        // position 1.
        save(new Notification.ReceivedMessageInfo(7, 5, 9, "Bo", "hi", null), now - 1000);
        NotificationsActivity screen = openList();
        assertEquals(MyFansActivity.class.getName(), tap(screen, 0).getComponent().getClassName());
        Intent chat = tap(screen, 1);
        assertEquals(InboxConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with inbox_user_id 9, the value passed as the message info's third
        // argument.
        assertEquals(9, chat.getIntExtra("inbox_user_id", 0));
    }

    @Test
    public void notificationsOlderThanSixtyDaysAreDeletedWhenTheListOpens() throws Exception {
        signUp("Ada");
        long now = System.currentTimeMillis();
        // 61 and 59 days back in milliseconds (days × 24 × 3600 × 1000), on either side of 60
        // days; only the 59-day-old notification is expected to remain.
        save(new Notification.WhoLikedMeInfo(1), now - 61L * 24 * 3600 * 1000);
        save(new Notification.WhoLikedMeInfo(2), now - 59L * 24 * 3600 * 1000);
        openList();
        assertEquals(1, DataAccess.getNotificationsSync().size());
    }
}
