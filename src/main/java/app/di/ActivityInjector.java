/*
 * Declares the injection entry points for five activities. Each method takes one activity and
 * fills in its dependencies. ActivityComponentImpl implements every one by passing the activity a
 * ViewModelProvider built from a fresh factory.
 */
package app.di;

import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;

public interface ActivityInjector {
    void injectAccountSettings(AccountSettingsActivity activity);

    void injectDailySetOfLike(DailySetOfLikeActivity activity);

    void injectFeedFilter(FeedFilterActivity activity);

    void injectPushNotificationConfig(PushNotificationConfigActivity activity);

    void injectNotifications(NotificationsActivity activity);
}
