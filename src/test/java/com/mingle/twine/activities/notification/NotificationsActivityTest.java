package com.mingle.twine.activities.notification;

import android.content.Intent;
import android.widget.ListView;

import com.mingle.twine.models.Notification;

import app.home.MeTabTestBase;
import app.storage.DataAccess;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest extends MeTabTestBase {

    @Test
    public void theListShowsNotificationsAndATapMarksOneRead() throws Exception {
        signUp("Ada");
        Notification notification = new Notification();
        notification.setInfo(new Notification.WhoLikedMeInfo(2));
        notification.setCreatedAt(System.currentTimeMillis());
        DataAccess.saveNotificationAsync(notification).blockingGet();

        NotificationsActivity screen = (NotificationsActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
        idle();
        assertTrue(Screens.texts(screen).contains("who liked me"));
        ListView list = (ListView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        shadowOf(list).performItemClick(0);
        idle();
        assertTrue(DataAccess.getNotificationsSync().get(0).isRead());
    }
}
