/*
 * Checks that NotificationViewModel lists notifications saved in the local database, hiding
 * who-viewed-me ones from a just-signed-up user. It also checks that a notification saved after
 * the first load updates the list and the empty flag without another load call.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mingle.twine.models.Notification;


import app.storage.DataAccess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationViewModelTest extends ViewModelTestBase {

    private void save(Notification.NotificationInfo info) {
        Notification notification = new Notification();
        notification.setInfo(info);
        notification.setCreatedAt(System.currentTimeMillis());
        DataAccess.saveNotificationAsync(notification).blockingGet();
    }

    @Test
    public void whoViewedMeIsHiddenFromUnverifiedUsers() {
        signUp("Ada");
        save(new Notification.WhoViewedMeInfo(3));
        save(new Notification.WhoLikedMeInfo(1));
        NotificationViewModel vm = viewModel(NotificationViewModel.class);
        vm.ensureLoaded();
        // Of the two saved notifications, only the who_liked_me one remains.
        assertEquals(1, vm.getNotifications().getValue().size());
        assertEquals("who_liked_me", vm.getNotifications().getValue().get(0).getInfo().getType());
    }

    @Test
    public void aNewNotificationReloadsTheList() {
        signUp("Ada");
        NotificationViewModel vm = viewModel(NotificationViewModel.class);
        vm.ensureLoaded();
        assertTrue(vm.getEmpty().getValue());
        save(new Notification.WhoLikedMeInfo(1));
        // No second ensureLoaded call is made, so the list must pick up the saved notification by
        // itself.
        assertEquals(1, vm.getNotifications().getValue().size());
        assertFalse(vm.getEmpty().getValue());
    }
}
