/*
 * Robolectric tests drive the fans screen, and the fans tab of the home screen, against the stub
 * server. Setup signs users up and has each fan like the signed-in user through ApiClient. It then
 * saves her in the session with extra account members spliced into her JSON, so one helper gives
 * free, locked, premium or coin-only accounts. Each test follows the screen's intent, clicks views
 * and idles the main looper, then checks both the views and what the server returns for the same
 * user. FeedManager's fan list is emptied at the start of every setup because the screen and the
 * tests both read that singleton.
 */
package com.mingle.twine.activities.feedusers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.models.User;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.user.ApiClient;
import app.util.FeedManager;
import launcher.Screens;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.ServerTestBase;
import server.StubServer;
import session.SessionManager;

/** The fans screen against the stub server: the list, a fan's profile, unlocking one fan by ad and all fans by coins, the refresh on return. */
@RunWith(RobolectricTestRunner.class)
public class MyFansActivityTest extends ServerTestBase {
    /**
     * The user whose fans are shown, set by signIn or by the tab test; tests read her id and the
     * credits she had at sign-up.
     */
    private User ada;

    @Subscribe
    public void onEvent(Object event) {
    }

    /** Ada with the fans, her account flags changed by {@code flags} (JSON members), on her fans screen. */
    private MyFansActivity open(int fans, String flags) throws Exception {
        // Signing in comes first, so the screen starts with the flagged account already in the
        // session.
        signIn(fans, flags);
        return (MyFansActivity) Screens.follow(MyFansActivity.createIntent(RuntimeEnvironment.getApplication(), "test"));
    }

    private void signIn(int fans, String flags) {
        // Empties the singleton's fan list so that fans left from an earlier setup don't show in
        // the list or count toward the next fan's name.
        FeedManager.getInstance().setMyFans(new java.util.ArrayList<>());
        ada = signUp("Ada");
        // Each fan signs up and at once likes Ada, so the like is sent as that fan; with fans = 2,
        // Fan0 likes first and Fan1 second, and the screen lists Fan1 at position 0.
        for (int i = 0; i < fans; i++) {
            signUp("Fan" + i);
            ApiClient.getInstance().like(ada.getId(), null).blockingAwait();
        }
        // Ada goes back into the session before her record is fetched, so the fetch and the screen
        // act for her rather than for the last fan.
        SessionManager.getInstance().saveUser(ada);
        // Splices flags in before the closing brace: the JSON "{…}" loses its last character and
        // gets flags plus "}", so ",\"fan_unlocks\":0" adds that member; an empty flags string
        // leaves the record as fetched, and any other flags must start with a comma.
        String json = new Gson().toJson(ApiClient.getInstance().fetchUser(ada.getId(), new HashMap<>()).blockingGet());
        SessionManager.getInstance().saveUser(new Gson().fromJson(json.substring(0, json.length() - 1) + flags + "}", User.class));
    }

    private static void click(android.view.View view) {
        view.performClick();
        // A second on the main looper lets the work the click posted, such as a dialog or a server
        // answer, run before the test asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static RecyclerView.ViewHolder cell(MyFansActivity screen, int position) {
        // Returns null for a position that isn't laid out, so callers only use the first rows.
        return ((RecyclerView) screen.findViewById(R.id.feedList)).findViewHolderForAdapterPosition(position);
    }

    private String coins(MyFansActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvCoins)).getText().toString();
    }

    @Test
    public void listsTheFansWithTheCoinsAndOpensAFansProfile() throws Exception {
        // With power_account false the fans show by name: the list counts both fans, the coin
        // label matches Ada's credits from sign-up, and row 0 is the later fan.
        MyFansActivity screen = open(2, ",\"power_account\":false");
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.feedList)).getAdapter().getItemCount());
        assertEquals(String.valueOf(ada.getCredits()), coins(screen));
        assertTrue(((TextView) cell(screen, 0).itemView.findViewById(R.id.tvNameAge)).getText().toString().startsWith("Fan1"));
        click(cell(screen, 0).itemView);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedProfileActivity.class.getName(), next.getComponent().getClassName());
        // The profile intent carries the id of FeedManager's first fan, so the adapter's position
        // 0 and that list's index 0 must be the same user.
        assertEquals(FeedManager.getInstance().getMyFans().get(0).getId(), next.getIntExtra("user_id", 0));
    }

    @Test
    public void aLockedFanIsUnlockedByWatchingAnAd() throws Exception {
        // With no flags the fans are locked and the name reads "?" until the unlock dialog is
        // confirmed.
        MyFansActivity screen = open(2, "");
        assertEquals("?", ((TextView) cell(screen, 0).itemView.findViewById(R.id.tvNameAge)).getText().toString());
        click(cell(screen, 0).itemView);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UnlockFanConfirmDialog");
        click(dialog.requireView().findViewById(R.id.btnConfirm));

        // The dialog closes, the server now reports the fan unlocked, the session's fan_unlocks
        // count reads zero, and row 0 is redrawn with the fan's name.
        assertFalse(dialog.isAdded());
        FeedUser fan = ApiClient.getInstance().getMyFans(ada.getId(), null).blockingGet().getFeeds().get(0);
        assertTrue(fan.isUnlocked());
        assertEquals(0, SessionManager.getInstance().getCurrentUser().getFanUnlocks());
        assertTrue(((TextView) cell(screen, 0).itemView.findViewById(R.id.tvNameAge)).getText().toString().startsWith("Fan1"));
    }

    @Test
    public void withoutPremiumTheAdUnlockIsRefusedAndUpgradeOpensThePowerAccount() throws Exception {
        // Setting premium false inside settings makes the confirm fail with the out-of-free toast
        // while the dialog stays open; only cancelling it opens the power account screen.
        MyFansActivity screen = open(2, ",\"settings\":{\"premium\":false}");
        click(cell(screen, 0).itemView);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UnlockFanConfirmDialog");
        click(dialog.requireView().findViewById(R.id.btnConfirm));
        assertEquals(screen.getString(R.string.tw_unlock_out_of_free), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        click(dialog.requireView().findViewById(R.id.btnCancel));
        assertFalse(dialog.isAdded());
        assertEquals(com.mingle.twine.activities.poweraccount.PowerAccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The refused unlock left the fan locked on the server.
        assertFalse(ApiClient.getInstance().getMyFans(ada.getId(), null).blockingGet().getFeeds().get(0).isUnlocked());
    }

    @Test
    public void allFansAreUnlockedWithCoinsUntilTheCoinsRunOut() throws Exception {
        // A power account that may unlock fans only with credits and has no free unlocks left:
        // tapping a fan shows two spend rules.
        MyFansActivity screen = open(2, ",\"power_account\":true,\"fan_credits_only\":true,\"fan_unlocks\":0");
        click(cell(screen, 0).itemView);
        ViewGroup rules = screen.findViewById(R.id.spendRulesContainer);
        assertEquals(2, rules.getChildCount());

        // The first rule costs 30 credits: if Ada signed up with C credits, both the session and
        // the coin label then show C − 30, and an unlock expiry is set.
        click(rules.getChildAt(0));
        assertEquals(ada.getCredits() - 30, SessionManager.getInstance().getCurrentUser().getCredits());
        assertEquals(String.valueOf(ada.getCredits() - 30), coins(screen));
        assertNotNull(SessionManager.getInstance().getCurrentUser().getMyFansUnlockExpiry());

        // With C − 30 left, the second rule is refused with the out-of-coin dialog.
        click(rules.getChildAt(1));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("OutOfCoinDialog"));
        // The server still holds C − 30, so the refused rule charged nothing.
        assertEquals(ada.getCredits() - 30, ApiClient.getInstance().fetchUser(ada.getId(), new HashMap<>()).blockingGet().getCredits());
    }

    @Test
    public void fromTheStartAWomanUnlocksHerFansWithCoinsAndShortOfCoinsIsOfferedAVideo() throws Exception {
        FeedManager.getInstance().setMyFans(new java.util.ArrayList<>());
        // A seeded account logs in rather than signing up, so her profile comes from the stub
        // server's seed; each seeded fan then likes her under its own login through as().
        User anna = ApiClient.getInstance().login("anna@example.com", StubServer.SEED_PASSWORD).blockingGet();
        for (String fan : new String[]{"leo", "sam"}) {
            as(ApiClient.getInstance().login(fan + "@example.com", StubServer.SEED_PASSWORD).blockingGet(),
                    () -> ApiClient.getInstance().like(anna.getId(), null).blockingGet());
        }
        // Her session is saved before the splash screen is followed, so the app starts signed in
        // as her.
        SessionManager.getInstance().saveUser(anna);
        MainActivity main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tab_action_my_fans);
        // Gives the tab time to load both fans before its rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView fans = main.findViewById(R.id.feedList);
        // The first fan goes through the unlock dialog; the second shows the spend rules. Once the
        // first rule has spent coins, the second finds too few and the out-of-coin dialog offers a
        // video.
        click(fans.findViewHolderForAdapterPosition(0).itemView);
        DialogFragment unlock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UnlockFanConfirmDialog");
        click(unlock.requireView().findViewById(R.id.btnConfirm));
        click(fans.findViewHolderForAdapterPosition(1).itemView);
        ViewGroup rules = main.findViewById(R.id.spendRulesContainer);
        click(rules.getChildAt(0));
        assertNotNull(SessionManager.getInstance().getCurrentUser().getMyFansUnlockExpiry());
        click(rules.getChildAt(1));
        DialogFragment coins = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OutOfCoinDialog");
        assertEquals(android.view.View.VISIBLE, coins.requireView().findViewById(R.id.btnWatchVideo).getVisibility());
    }

    /** A new fan likes Ada, whose fans are not paywalled, while she is away; the app learns her count and she is back on the tab ({@code show}). */
    private int newFanWhileAway(Runnable show) {
        // Names the fan after the current list size: the first call makes Fan0 while the list is
        // empty, and a call after the tab has loaded one fan makes Fan1.
        signUp("Fan" + FeedManager.getInstance().getMyFans().size());
        ApiClient.getInstance().like(ada.getId(), null).blockingAwait();
        // Back in Ada's session before her record is fetched; the fetched record carries the new
        // fan in its new-fan count, which the assertion below checks.
        SessionManager.getInstance().saveUser(ada);
        User fetched = ApiClient.getInstance().fetchUser(ada.getId(), new HashMap<>()).blockingGet();
        fetched.setPowerAccount(false);
        SessionManager.getInstance().saveUser(fetched);
        assertEquals(1, SessionManager.getInstance().getCurrentUser().getNewFansCount());
        show.run();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After show runs and the looper idles, the server's count must be zero; the returned
        // session count shows whether the app cleared its own copy as well.
        assertEquals(0, ApiClient.getInstance().fetchUser(ada.getId(), new HashMap<>()).blockingGet().getNewFansCount());
        return SessionManager.getInstance().getCurrentUser().getNewFansCount();
    }

    @Test
    public void theFansTabRefreshesTheFansAndClearsTheNewFanCountOnReturnAndOnAPowerAccountChange() throws Exception {
        FeedManager.getInstance().setMyFans(new java.util.ArrayList<>());
        ada = signUp("Ada");
        MainActivity main = (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        // Opening the fans tab and then moving to another tab makes the next selection of the fans
        // tab a return to it.
        tabs.setSelectedItemId(R.id.tab_action_my_fans);
        tabs.setSelectedItemId(R.id.tab_action_meet);
        // Each call adds one fan: the first is picked up by returning to the tab, which then lists
        // one fan, and the second by a power-account event posted while the tab is showing.
        assertEquals(0, newFanWhileAway(() -> tabs.setSelectedItemId(R.id.tab_action_my_fans)));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.feedList)).getAdapter().getItemCount());
        assertEquals(0, newFanWhileAway(() -> EventBus.getDefault().post(new PowerAccountUpdatedEvent())));
    }

    @Test
    public void theBannerShowsOnTheFansScreenUnderTheBannerRules() throws Exception {
        // Ads and the banner are on, with an account creation time in the past and a 24-hour
        // banner delay, so that delay has passed when the screen opens.
        signIn(1, ",\"ads_enabled\":true,\"created_at\":\"2020-01-01T00:00:00+0000\",\"settings\":{\"banner_enabled\":true,\"banner_delay_hours\":24}");
        // Each banner check's answer comes back in turn on the main thread, as on a device.
        io.reactivex.android.plugins.RxAndroidPlugins.reset();
        // The screen is followed only after the reset, so its banner checks post back to the real
        // main looper, which the next idle drains.
        MyFansActivity screen = (MyFansActivity) Screens.follow(MyFansActivity.createIntent(RuntimeEnvironment.getApplication(), "test"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void withoutFansTheEmptyViewOffersToAddPhotos() throws Exception {
        // With no fans the empty view shows, and its media button opens the screen for Ada's own
        // photos.
        MyFansActivity screen = open(0, "");
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        click(screen.findViewById(R.id.myMediaButton));
        assertEquals(MyProfileMediasActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
