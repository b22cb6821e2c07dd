/*
 * Runs MainActivity against the stub server for coin spending, billing purchase lists, the banner
 * and the interstitial gate. Tests reach MainActivity through start after a sign-up or login.
 * Between steps, setUser rewrites the session user's ads flag, join date and settings. onEvent
 * fills consumed, and act counts each action that actually runs in runs, so assertions can tell
 * which purchases were consumed and how many actions went through.
 */
package com.mingle.twine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import actions.BaseClickAction;
import app.core.AppConfig;
import app.home.MainTabsFragment;
import app.user.ApiClient;
import app.util.ViewUtils;
import dialogs.TimeoutDialogFragment;
import launcher.Screens;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.ServerTestBase;
import server.StubServer;
import session.SessionManager;

/** Coins spent and refunded, MainActivity's purchase sync with the billing client, the banner gate, and the interstitial gate in front of actions. */
@RunWith(RobolectricTestRunner.class)
public class CoinsPurchasesAndAdsTest extends ServerTestBase {
    /**
     * Number of gated actions that ran; it keeps counting across calls to act within one test.
     */
    private int runs;
    /**
     * Consume events seen, each as token and consumable flag, such as "t1 true".
     */
    private final java.util.List<String> consumed = new java.util.ArrayList<>();

    /**
     * Takes any event type and records only consume events.
     */
    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof ConsumeAfterPurchaseEvent) consumed.add(((ConsumeAfterPurchaseEvent) event).token + " " + ((ConsumeAfterPurchaseEvent) event).isConsumable);
    }

    private MainActivity start() throws Exception {
        return (MainActivity) Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    /**
     * Reads the balance the server holds rather than the session copy, so the two can be compared.
     */
    private int serverCredits(User user) {
        return ApiClient.getInstance().fetchUser(user.getId(), new HashMap<>()).blockingGet().getCredits();
    }

    @Test
    public void spentCoinsFollowTheServerAndASpendTheServerRefusesIsRefunded() throws Exception {
        User bob = signUp("Bob");
        User me = signUp("Ada");
        MainActivity main = start();
        FeedUser bobCard = new Gson().fromJson("{\"id\":" + bob.getId() + "}", FeedUser.class);
        // Sends one hi per ten coins held (with 100 coins that is ten), which the assertions show
        // brings both balances to exactly 0.
        for (int i = me.getCredits() / 10; i > 0; i--) main.sendHi(bobCard, "meet");
        ShadowLooper.idleMainLooper();
        assertEquals(0, serverCredits(me));
        assertEquals(0, SessionManager.getInstance().getCurrentUser().getCredits());

        // With no coins left, a hi and a charm to an id 100 above Bob's are tried. Both balances
        // still read 0, so a spend taken locally and refused by the server is given back.
        main.sendHi(bobCard, "meet");
        main.sendCharm(new Gson().fromJson("{\"id\":" + (bob.getId() + 100) + "}", FeedUser.class), new HashMap<>(), "meet");
        ShadowLooper.idleMainLooper();
        assertEquals(0, serverCredits(me));
        assertEquals(0, SessionManager.getInstance().getCurrentUser().getCredits());
    }

    private static Purchase purchase(String product, String token, int state, String account) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.innovate.SingaporeSocial\",\"productId\":\"" + product
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + ",\"acknowledged\":false,\"obfuscatedAccountId\":\"" + account + "\"}", "sig");
    }

    @Test
    public void onlyTheUsersCompletedPurchasesAreSentToTheServerWhichCreditsOnlyTheStoresAndTheyAreThenConsumed() throws Exception {
        runJobsAtOnce();
        User me = signUp("Ada");
        MainActivity main = start();
        server.registerPurchase("coins_500", "t1");
        // Purchases made by this user carry the hash of the user's id as their account id.
        String mine = ViewUtils.hashAccountId(String.valueOf(me.getId()));
        // Only t1 is registered on the server, has raw state 1 and comes from this account. t2 has
        // another account hash, t3 has state 4, and made-up has no server record.
        main.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, Arrays.asList(purchase("coins_500", "t1", 1, mine),
                purchase("coins_1200", "t2", 1, ViewUtils.hashAccountId("999")), purchase("coins_100", "t3", 4, mine),
                purchase("coins_1200", "made-up", 1, mine)));
        ShadowLooper.idleMainLooper();
        int credits = ApiClient.getInstance().fetchUser(me.getId(), new HashMap<>()).blockingGet().getCredits();
        // Only t1 is credited, 550 coins on the server, and the session balance matches it; only
        // t1 is consumed, and as consumable.
        assertEquals(me.getCredits() + 550, credits);
        assertEquals(credits, SessionManager.getInstance().getCurrentUser().getCredits());
        assertEquals(Collections.singletonList("t1 true"), consumed);
    }

    /** Runs one action through the gate as a user with ads whose settings are given. */
    private void act(MainActivity main, String settings, String joined) {
        // The session user is rewritten before each action so that the gate reads the given
        // settings and join date.
        setUser(true, settings, joined);
        main.runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void perform() {
                runs++;
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /**
     * Serializes the current user, drops the closing brace and appends the fields before parsing
     * again; for example {"id":1} becomes
     * {"id":1,"ads_enabled":true,"created_at":"...","settings":{...}}.
     */
    private static void setUser(boolean ads, String settings, String joined) {
        String json = new Gson().toJson(SessionManager.getInstance().getCurrentUser());
        SessionManager.getInstance().saveUser(new Gson().fromJson(json.substring(0, json.length() - 1)
                + ",\"ads_enabled\":" + ads + ",\"created_at\":\"" + joined + "\",\"settings\":{" + settings + "}}", User.class));
    }

    /**
     * Selects a bottom tab, lets the main looper run, then reports the visibility of adView.
     */
    private static int bannerOn(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(tab);
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void theBannerShowsOffTheMeetTabOnlyForUsersWithAdsPastTheBannerDelay() throws Exception {
        signUp("Ada");
        MainActivity main = start();
        String after24h = "\"banner_enabled\":true,\"banner_delay_hours\":24";
        // Joined long before the 24-hour delay: the banner shows on My Fans and hides on Meet.
        setUser(true, after24h, "2020-01-01T00:00:00+0000");
        assertEquals(View.VISIBLE, bannerOn(main, R.id.tab_action_my_fans));
        assertEquals(View.GONE, bannerOn(main, R.id.tab_action_meet));
        // Joined now, inside the delay: no banner even on My Fans.
        setUser(true, after24h, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        assertEquals(View.GONE, bannerOn(main, R.id.tab_action_my_fans));
        // The result is not checked; the call moves the selection back to Meet before the next
        // user is set.
        bannerOn(main, R.id.tab_action_meet);
        setUser(false, after24h, "2020-01-01T00:00:00+0000");
        assertEquals(View.GONE, bannerOn(main, R.id.tab_action_my_fans));
        bannerOn(main, R.id.tab_action_meet);
        // Banners turned off in the settings keep it hidden despite the old join date.
        setUser(true, "\"banner_enabled\":false", "2020-01-01T00:00:00+0000");
        assertEquals(View.GONE, bannerOn(main, R.id.tab_action_my_fans));
    }

    /**
     * Sets the last purchase date, selects a page of the tabs fragment directly and returns the
     * visibility of the fragment's own banner.
     */
    private static int fragmentBannerOn(MainTabsFragment tabs, int page, String lastPurchase) {
        SessionManager.getInstance().getCurrentUser().setLastPurchaseDate(lastPurchase);
        tabs.onTabSelected(page);
        ShadowLooper.idleMainLooper();
        return tabs.requireView().findViewById(R.id.adViewInFragment).getVisibility();
    }

    @Test
    public void theServerGivesAdsAndRewardVideoCoinsSoASeededUserSeesTheBannerAndANewOneNotYet() throws Exception {
        // A seeded user logged in with the seed password gets ads from the server, so the banner
        // shows; the session holds 5 reward video coins.
        SessionManager.getInstance().saveUser(ApiClient.getInstance().login("leo@example.com", StubServer.SEED_PASSWORD).blockingGet());
        MainActivity main = start();
        assertEquals(View.VISIBLE, bannerOn(main, R.id.tab_action_my_fans));
        assertEquals(5, SessionManager.getInstance().getRewardVideoCredits());
        // After every screen is closed, a fresh start runs for the newly signed up Ada: no banner
        // yet, but reward video is on with the same 5 coins.
        Screens.closeAll();
        signUp("Ada");
        main = start();
        assertEquals(View.GONE, bannerOn(main, R.id.tab_action_my_fans));
        assertTrue(SessionManager.getInstance().getCurrentUser().isRewardVideoEnabled());
        assertEquals(5, SessionManager.getInstance().getRewardVideoCredits());
    }

    @Test
    public void theTabsBannerStaysHiddenOnMeetAndShowsOnOnlinePastTheBannerDelay() throws Exception {
        signUp("Ada");
        MainActivity main = start();
        String longAgo = "2020-01-01T00:00:00+0000";
        setUser(true, "\"banner_enabled\":true,\"banner_delay_hours\":24", longAgo);
        MainTabsFragment tabs = (MainTabsFragment) main.getSupportFragmentManager().findFragmentByTag(MainTabsFragment.class.getName());
        // Page 1 shows the banner once past the delay, page 0 does not, and a purchase dated now
        // hides it on page 1.
        assertEquals(View.VISIBLE, fragmentBannerOn(tabs, 1, longAgo));
        assertEquals(View.GONE, fragmentBannerOn(tabs, 0, longAgo));
        assertEquals(View.GONE, fragmentBannerOn(tabs, 1, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date())));
    }

    /**
     * When this dialog is present the action is held back, as the run counts after each check
     * show.
     */
    private TimeoutDialogFragment adWait(MainActivity main) {
        return (TimeoutDialogFragment) main.getSupportFragmentManager().findFragmentByTag(TimeoutDialogFragment.class.getName());
    }

    @Test
    public void theInterstitialShowsEveryNthActionPastTheAdFreeAndIntervalHoursAndTheActionAlwaysRuns() throws Exception {
        signUp("Ada");
        MainActivity main = start();
        String every3 = "\"interstitial_enabled\":true,\"interstitial_frequency\":3,\"interstitial_interval_hours\":1,\"ad_free_hours\":24";
        String longAgo = "2020-01-01T00:00:00+0000";
        // With the counter at 0 and the last ad two hours back, past the one-hour interval, the
        // first two actions run with no wait.
        AppConfig.getInstance().setInterstitialCount(main, 0);
        act(main, every3, longAgo);
        AppConfig.getInstance().setLastAdTime(main, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        act(main, every3, longAgo);
        assertNull(adWait(main));
        assertEquals(2, runs);

        // The third action meets the frequency of 3: the wait dialog shows, the action is held for
        // three seconds, then it runs and the counter returns to 0.
        act(main, every3, longAgo);
        assertNotNull(adWait(main));
        assertEquals(2, runs);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, runs);
        assertEquals(0, AppConfig.getInstance().getInterstitialCount(main));

        // Three more actions right after that ad bring no wait, inside the one-hour interval.
        for (int i = 0; i < 3; i++) act(main, every3, longAgo);
        assertNull(adWait(main));
        AppConfig.getInstance().setLastAdTime(main, 0);
        // The last ad time is cleared, but a join date of now falls inside the 24 ad-free hours,
        // so there is no wait.
        act(main, every3, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        assertNull(adWait(main));
        // Disabled interstitials never wait, even at frequency 1; runs reach 8, that is 3 earlier
        // plus 3, 1 and 1.
        act(main, "\"interstitial_enabled\":false,\"interstitial_frequency\":1", longAgo);
        assertNull(adWait(main));
        assertEquals(8, runs);
    }
}
