/*
 * Drives the Me tab and the screens it opens through Robolectric against the test server. The
 * tests check what the dashboard shows, that its switches and the profile edit form save to the
 * server, and that its buttons, settings rows and location prompt lead to the right screens. Most
 * tests start from openMeTab or showMeTab in the base class and call idle after each tap to run
 * queued main-thread work. Tests that depend on timed Rx work swap the computation scheduler for a
 * TestScheduler and advance it by hand, and the posted list collects bus events so a test can
 * count saves of one kind.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.feed.ui.FeedMediaItemFragment;
import server.StubServer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import app.core.AppConfig;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.mylocation.InputLocationActivity;
import com.mingle.twine.activities.mylocation.PlaceSearchActivity;
import com.mingle.twine.activities.feedusers.PeopleILikedActivity;
import com.mingle.twine.activities.myprofile.MyProfileActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.activities.myprofile.MyProfilePreviewActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged;
import com.mingle.twine.models.eventbus.UserSetttingUpdatedEvent;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.activities.onboarding.password.ResetPasswordActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.CodeOfConductActivity;
import com.mingle.twine.activities.settings.FAQActivity;
import com.mingle.twine.activities.settings.LanguageSettingActivity;
import com.mingle.twine.activities.settings.PrivacyPolicyActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.user.ApiClient;
import launcher.Screens;
import org.robolectric.shadows.ShadowDialog;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import placesearch.LocationPromptFragment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MeTabTestBase {
    /** What the app posted on the bus during the test. */
    private final List<Object> posted = new ArrayList<>();

    /**
     * Overrides the base class's empty subscriber so every event delivered to this test is kept in
     * posted; tests clear the list after setup so only events from the step under test are
     * counted.
     */
    @Override
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Test
    public void theDashboardShowsTheUserAndSavesTheFeedSearchSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler work, such as the delayed save a switch triggers, now only runs
        // when this clock is advanced, so each save happens at a known point in the test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Activity main = openMeTab();
        assertEquals("Mia", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        CompoundButton showInSearch = main.findViewById(R.id.swShowInFeedSearch);
        // A new account is shown in feed search, so the switch starts checked.
        assertTrue(showInSearch.isChecked());

        showInSearch.performClick();
        // Advancing 500 ms lets the switch's pending save fire; idle then runs its main-thread
        // results.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        // The value is read back from the server, so the change was saved there and not only
        // shown: unchecking the switch hides the user from feed search.
        assertTrue(ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().isFeedSearchHidden());
        assertFalse(showInSearch.isChecked());
        // The verified-account block stays hidden because this account never went through
        // moderate.
        assertEquals(View.GONE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
    }

    @Test
    public void theUsersMediaArePagesOfItsPager() throws Exception {
        runJobsAtOnce();
        // This seeded account has media, and the indicator counts them as current page over total,
        // starting at the first of three.
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet());
        Activity main = showMeTab();
        assertEquals("1/3", ((TextView) main.findViewById(R.id.tvMediaIndicator)).getText().toString());
        View pager = main.findViewById(R.id.vpMedia);
        // FragmentStateAdapter tags each page "f" plus its item id, so "f0" is the first page when
        // ids follow positions.
        assertTrue(FragmentManager.findFragment(pager).getChildFragmentManager().findFragmentByTag("f0") instanceof FeedMediaItemFragment);
        ((ViewGroup) ((ViewGroup) pager).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first page's content must open the profile preview; getNextStartedActivity
        // takes the next recorded start off the queue.
        idle();
        assertEquals(MyProfilePreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditFormSavesWhatTheProfileShowsAndAsksBeforeLeavingUnsavedChanges() throws Exception {
        MyProfileActivity edit = (MyProfileActivity) open(openMeTab(), R.id.btnMyProfile);
        assertEquals("Mia", ((EditText) edit.findViewById(R.id.etDisplayName)).getText().toString());
        // A new account has no location yet, so the form shows the unknown-location text.
        assertTrue(Screens.texts(edit).contains(edit.getString(R.string.tw_setting_unknown_location)));
        ((EditText) edit.findViewById(R.id.etDisplayName)).setText("Mimi");
        ((EditText) edit.findViewById(R.id.etAboutMe)).setText("Hiking and tea");
        ((CompoundButton) ((ViewGroup) edit.findViewById(R.id.layoutLabels)).getChildAt(1)).setChecked(true);
        // Back with unsaved edits must ask first instead of leaving; the negative button dismisses
        // the question and keeps the form open, as the isFinishing check shows.
        edit.onBackPressed();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.tw_edit_profile_save_notification), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(edit.isFinishing());

        // Saving sends the edits and finishes the screen; the second entry in the label list is
        // the one named Music, and it becomes the user's first saved label.
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        User saved = ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet();
        assertEquals("Mimi", saved.getDisplayName());
        assertEquals("Hiking and tea", saved.getBio());
        assertEquals("Music", saved.getLabels().get(0).getName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theEditFormsLocationRowShowsThePlacePickedFromIt() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MyProfileActivity edit = (MyProfileActivity) open(openMeTab(), R.id.btnMyProfile);
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted but both providers are off, so no fix can arrive and the tap on
        // the location row ends at the location prompt that enterPlace drives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        edit.findViewById(R.id.tvLocation).performClick();
        idle();
        // enterPlace advances this same clock, which must be the one the computation handler
        // returns, to let the typed place search run.
        enterPlace(edit, clock);
        assertEquals("Marina Bay, Singapore", ((TextView) edit.findViewById(R.id.tvLocation)).getText().toString());
    }

    /** Mia, verified, on the Me tab; the switches' saves wait on the given clock. */
    private Activity showVerifiedMeTab(TestScheduler clock) throws Exception {
        // The handler is set before the tab opens so saves queued by the dashboard wait on this
        // clock from the start.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        runJobsAtOnce();
        // A fresh account is signed up here in place of openMeTab, and moderate(true) approves its
        // verification photo and stores the updated user in the session before the tab is shown,
        // which makes the verified block appear.
        user = signUp("Mia");
        moderate(true);
        return showMeTab();
    }

    @Test
    public void aVerifiedUserSavesTheOnlineStatusSwitch() throws Exception {
        TestScheduler clock = new TestScheduler();
        Activity main = showVerifiedMeTab(clock);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutVerifiedAccount).getVisibility());
        CompoundButton online = main.findViewById(R.id.swOnlineStatus);
        // The online switch starts off for this account, so one click turns it on, and the
        // server's setting must agree with the switch once the save fires.
        online.performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(online.isChecked(), ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().getUserSetting().isOnlineStatusVisible());
        assertTrue(online.isChecked());
    }

    @Test
    public void aFailedSaveLeavesBothSwitchesSavingLaterChanges() throws Exception {
        TestScheduler clock = new TestScheduler();
        Activity main = showVerifiedMeTab(clock);
        CompoundButton showInSearch = main.findViewById(R.id.swShowInFeedSearch), online = main.findViewById(R.id.swOnlineStatus);
        // Each switch is changed while the server is down, then again once it is back (null).
        server.setMaintenance(Instant.EPOCH, Instant.now().plusSeconds(3600));
        // Five steps, each followed by 500 ms and idle so its save fires and finishes before the
        // next: both switches change while the server's maintenance window covers now and requests
        // fail, then null ends the window and clears posted, then both change again. The asserts
        // need both event types after the outage, which holds only if each switch's save chain
        // kept working after its failed request.
        for (CompoundButton change : new CompoundButton[]{showInSearch, online, null, showInSearch, online}) {
            if (change != null) {
                change.performClick();
            } else {
                // Passing nulls ends the maintenance window; clearing posted drops anything posted
                // during the outage.
                server.setMaintenance(null, null);
                posted.clear();
            }
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            idle();
        }
        assertTrue(posted.stream().anyMatch(e -> e instanceof FeedSearchHiddenChanged));
        assertTrue(posted.stream().anyMatch(e -> e instanceof UserSetttingUpdatedEvent));
    }

    @Test
    public void aRecreatedViewSavesEachSwitchChangeOnce() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        FragmentActivity main = (FragmentActivity) openMeTab();
        FragmentManager fragments = main.getSupportFragmentManager();
        MeFragment me = (MeFragment) fragments.findFragmentByTag(MeFragment.class.getName());
        // Detach destroys the fragment's view and attach builds a new one on the same fragment
        // instance, so listeners from the old view and the new one could both be live.
        fragments.beginTransaction().detach(me).commitNow();
        fragments.beginTransaction().attach(me).commitNow();
        // Flushes any save queued while the new view restored its switch states; posted is then
        // cleared so only the click below is counted.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        posted.clear();
        ((CompoundButton) main.findViewById(R.id.swShowInFeedSearch)).performClick();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        // Exactly one event: a second would mean a listener from the destroyed view still saves.
        assertEquals(1, posted.stream().filter(e -> e instanceof FeedSearchHiddenChanged).count());
    }

    /** The place the device's geocoder gives for any fix. */
    @Implements(Geocoder.class)
    public static class TampinesGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation for tests that list the
         * shadow, returning one address with a locality and country code whatever the coordinates
         * or maximum.
         */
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
        // Fetching the new user's profile while signed in as the other account records a profile
        // view, which the fetch below reports as one viewer alongside one notification.
        as(leo, () -> ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet());
        User fresh = ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet();
        // Joining language, viewer count and notification count into one string shows all three
        // when the check fails.
        assertEquals("en 1 1", fresh.getLanguageCode() + " " + fresh.getViewedMeCount() + " " + fresh.getNotificationCount());
        // The session must hold this fetched copy so the tab opens with the server's counts.
        SessionManager.getInstance().saveUser(fresh);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = showMeTab();
        // The age row shows the server's age after a leading comma and space, as it follows the
        // name.
        assertEquals(", 18", ((TextView) main.findViewById(R.id.tvAge)).getText().toString());
        // The Me tab's badge shows the single notification.
        assertEquals("1", ((TextView) main.findViewById(R.id.tab_action_me).findViewById(R.id.text_view_badge)).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.35);
        fix.setLongitude(103.94);
        // Any fix works: the shadowed geocoder answers Tampines with country code SG, and the
        // location row shows the locality followed by the country's name.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("Tampines, Singapore", ((TextView) main.findViewById(R.id.tvLocation)).getText().toString());
    }

    @Test
    public void itsButtonsOpenTheirScreens() throws Exception {
        Activity main = openMeTab();
        // Buttons and screens are paired by index; each click must start the matching activity,
        // and getNextStartedActivity removes each start so the next check sees only the next
        // click's.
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
        // The notification menu item uses an action view, so the click goes to that view and not
        // through the menu.
        menu.findItem(R.id.action_notification).getActionView().performClick();
        idle();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itsSettingsOpenEverySettingsScreen() throws Exception {
        Activity settings = open(openMeTab(), R.id.btnAccountSettings);
        int[] rows = {R.string.tw_push_notifications, R.string.tw_language, R.string.tw_reset_password, R.string.tw_faq,
                R.string.code_of_conduct, R.string.tw_policy_privacy_title, R.string.tw_policy_term_conditions};
        Class<?>[] screens = {PushNotificationConfigActivity.class, LanguageSettingActivity.class, ResetPasswordActivity.class,
                FAQActivity.class, CodeOfConductActivity.class, PrivacyPolicyActivity.class, TermConditionsActivity.class};
        // Holds the last screen followed, the terms screen, whose version text is checked after
        // the loop.
        Activity screen = null;
        for (int i = 0; i < rows.length; i++) {
            // clickText finds the row by its visible label; Screens.follow then creates the screen
            // that the row started.
            assertTrue(clickText(settings.getWindow().getDecorView(), settings.getString(rows[i])));
            screen = Screens.follow(shadowOf(settings).getNextStartedActivity());
            assertEquals(screens[i], screen.getClass());
            // The reset-password screen, third in the list, offers to set a password.
            if (i == 2) assertNotNull(screen.findViewById(R.id.btnSetPassword));
        }
        assertEquals("https://www.example.com 1.0.0", ((TextView) screen.findViewById(R.id.versionText)).getText().toString());

        // Once the session user has a password the reset row is no longer shown, so a reopened
        // settings screen has nothing visible with that label to click.
        SessionManager.getInstance().getCurrentUser().setPassword(StubServer.SEED_PASSWORD);
        settings = Screens.follow(new Intent(settings, AccountSettingsActivity.class));
        assertFalse(clickText(settings.getWindow().getDecorView(), settings.getString(R.string.tw_reset_password)));
    }

    /**
     * Returns the dialog of the location prompt fragment, found by its simple class name; the
     * prompt must be showing, or the lookup returns null and the chain fails.
     */
    private static AlertDialog prompt(FragmentActivity screen) {
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(LocationPromptFragment.class.getSimpleName())).getDialog();
    }

    /** Taps the location prompt's "Enter a place", picks the first place found for "marina" and hands it back; returns the search's request. */
    private static Intent enterPlace(FragmentActivity screen, TestScheduler clock) throws Exception {
        // The neutral button is the prompt's enter-a-place choice; it starts a search screen for a
        // result, and that request is kept to match the reply.
        prompt(screen).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity input = Screens.follow(request);
        ((EditText) input.findViewById(R.id.searchInput)).setText("marina");
        // 600 ms on the test clock lets the typed query's delayed search run before its first
        // result is tapped.
        clock.advanceTimeBy(600, TimeUnit.MILLISECONDS);
        idle();
        ((RecyclerView) input.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The search screen's result intent is handed back to the caller by hand against the
        // original request, so the caller's result handling runs.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        idle();
        return request;
    }

    @Test
    public void aPlaceEnteredAtTheLocationPromptBecomesTheUsersLocation() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MainActivity main = (MainActivity) openMeTab();
        // Each call takes one start-for-result off the queue; the empty loop drains those made
        // while the app started, so the next one read belongs to the prompt.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // screens that the start opened for a result, such as the daily set
        }
        // Reporting the location permission as denied for request code 2 makes the activity show
        // the location prompt, whose search is then the free-input place screen.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(InputLocationActivity.class.getName(), enterPlace(main, clock).getComponent().getClassName());
        // The picked place must reach three stores: the row on screen, the locally kept location
        // and the user's city on the server.
        assertEquals("Marina Bay, Singapore", ((TextView) main.findViewById(R.id.tvLocation)).getText().toString());
        assertEquals("Marina Bay, Singapore", AppConfig.getInstance().getLocation(main));
        assertEquals("Marina Bay, Singapore", ApiClient.getInstance().fetchUser(user.getId(), Collections.emptyMap()).blockingGet().getCity());

        // With location merely off, the search keeps to the user's country.
        main.showLocationPrompt();
        idle();
        prompt(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // When the prompt is shown without a permission denial, the same choice opens the place
        // search screen instead.
        assertEquals(PlaceSearchActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
