package app.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import app.feed.ui.FeedMediaItemFragment;
import server.StubServer;

import androidx.appcompat.widget.Toolbar;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.PeopleILikedActivity;
import com.mingle.twine.activities.myprofile.MyProfileActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.models.User;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.user.ApiClient;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MeTabTestBase {

    @Test
    public void theDashboardShowsTheUserAndSavesTheFeedSearchSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Activity main = openMeTab();
        assertEquals("Mia", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        CompoundButton showInSearch = main.findViewById(R.id.swShowInFeedSearch);
        assertTrue(showInSearch.isChecked());

        showInSearch.performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().isFeedSearchHidden());
        assertFalse(showInSearch.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
    }

    @Test
    public void theUsersMediaArePagesOfItsPager() throws Exception {
        runJobsAtOnce();
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        Activity main = showMeTab();
        assertEquals("1/3", ((TextView) main.findViewById(R.id.tvMediaIndicator)).getText().toString());
        View pager = main.findViewById(R.id.vpMedia);
        assertTrue(FragmentManager.findFragment(pager).getChildFragmentManager().findFragmentByTag("f0") instanceof FeedMediaItemFragment);
    }

    @Test
    public void aVerifiedUserSavesTheOnlineStatusSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        runJobsAtOnce();
        user = signUp("Mia");
        moderate(true);
        Activity main = showMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
        CompoundButton online = main.findViewById(R.id.swOnlineStatus);
        online.performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(online.isChecked(), ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().getUserSetting().isOnlineStatusVisible());
        assertTrue(online.isChecked());
    }

    /** The place the device's geocoder gives for any fix. */
    @Implements(Geocoder.class)
    public static class TampinesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setLocality("Tampines");
            place.setCountryCode("SG");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = TampinesGeocoder.class)
    public void theDashboardShowsTheServersAgeAndNewsBadgeAndThePlaceOfTheLocationFix() throws Exception {
        runJobsAtOnce();
        User leo = ApiClient.getInstance().login("leo@example.com", StubServer.SEED_PASSWORD).blockingGet();
        user = signUp("Mia");
        as(leo, () -> ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet());
        User fresh = ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet();
        assertEquals("en 1 1", fresh.getLanguageCode() + " " + fresh.getViewedMeCount() + " " + fresh.getNotificationCount());
        SessionManager.getInstance().saveUser(fresh);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = showMeTab();
        assertEquals(", 18", ((TextView) main.findViewById(R.id.tvAge)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tab_action_me).findViewById(R.id.text_view_badge)).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.35);
        fix.setLongitude(103.94);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("Tampines, Singapore", ((TextView) main.findViewById(R.id.tvLocation)).getText().toString());
    }

    @Test
    public void itsButtonsOpenTheirScreens() throws Exception {
        Activity main = openMeTab();
        int[] buttons = {R.id.btnMyProfile, R.id.btnPowerAccount, R.id.btnGetCoins, R.id.btnPeopleILiked,
                R.id.layoutVerifyPhoto, R.id.btnAccountSettings, R.id.btnEditProfile};
        Class<?>[] screens = {MyProfileActivity.class, PowerAccountActivity.class, GetCoinsActivity.class,
                PeopleILikedActivity.class, VerifyPhotoActivity.class, AccountSettingsActivity.class, MyProfileMediasActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.action_notification).getActionView().performClick();
        idle();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
