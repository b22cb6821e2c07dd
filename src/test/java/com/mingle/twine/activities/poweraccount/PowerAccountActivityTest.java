/*
 * Robolectric tests for the Power Account paywall: a free user's fans list hides fan names behind
 * a banner that opens the Power Account screen. The first test runs with no store and checks that
 * features are listed but no product rows appear. The second swaps in the Store subclass through
 * reflection, so that product queries return made-up SGD prices and purchase launches are only
 * recorded. Purchases are then fed back through the screen's own billing listener by report, first
 * one the stub server does not know and then one it has registered. Along the way the test checks
 * the user's status, the confetti dialog, the acknowledge event and the return to the fans list.
 */
package com.mingle.twine.activities.poweraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dialogs.ConfettiDialogFragment;
import app.user.ApiClient;
import app.util.PriceFormatter;
import app.util.ViewUtils;
import billing.BillingClientWrapper;
import launcher.HomeTestBase;
import launcher.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

/** The fans paywall of a user without a Power Account, and the Power Account screen that sells one. */
@RunWith(RobolectricTestRunner.class)
public class PowerAccountActivityTest extends HomeTestBase {
    /** Ada, whom Bob likes, signed in. */
    private User adaLikedByBob() {
        // Both accounts are created through sign-up; the like is sent while the second one is
        // signed in, and the first is then saved as the session user so the screens open as the
        // liked account.
        User ada = signUp("Ada");
        signUp("Bob");
        ApiClient.getInstance().like(ada.getId(), null).blockingAwait();
        SessionManager.getInstance().saveUser(ada);
        return ada;
    }

    /**
     * Reads the name text of the row at adapter position 0, which must already be laid out or
     * findViewHolderForAdapterPosition returns null.
     */
    private static String firstFan(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.feedList);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNameAge)).getText().toString();
    }

    /** Taps the fans paywall's banner and follows to the Power Account screen. */
    private static PowerAccountActivity openPaywall(Activity fans) throws Exception {
        View banner = fans.findViewById(R.id.powerAccountBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        return (PowerAccountActivity) Screens.follow(shadowOf(fans).getNextStartedActivity());
    }

    @Test
    public void aFreeUsersFansAreLockedAndThePaywallListsThePlusFeaturesButSellsNothingWithoutAStore() throws Exception {
        adaLikedByBob();
        // A signed-in user goes from the splash screen to the main screen, where the fans tab is
        // selected.
        Activity main = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tab_action_my_fans);
        idle(1000);
        // A free user sees "?" in place of the fan's name and age.
        assertEquals("?", firstFan(main));

        PowerAccountActivity screen = openPaywall(main);
        idle(1000);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.contains(screen.getString(R.string.tw_power_account_offer)));
        // Each plus feature must appear wrapped in the feature string, so a missing or reworded
        // feature row fails with that feature as the message.
        for (String feature : PriceFormatter.getPlusFeatureDescriptions(screen, true)) {
            assertTrue(feature, texts.contains(screen.getString(R.string.tw_power_account_feature, feature)));
        }
        // Without a billing client no products are queried, so the product container stays empty
        // and the user stays free.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layoutProducts)).getChildCount());
        assertTrue(SessionManager.getInstance().getCurrentUser().isFreeUser());
    }

    /** The store of a device with Play: SGD prices and periods for the products asked for; a purchase started is recorded. */
    static class Store extends BillingClientWrapper {
        /**
         * Each launch is stored as the product id and account id joined by a space, in launch
         * order.
         */
        final List<String> launched = new ArrayList<>();

        Store() {
            // The null second argument means this wrapper is built without a listener; the test
            // reaches the screen's own listener through reflection.
            super(TwineApplication.getInstance(), null);
        }

        @Override
        public void querySkuDetails(String type, List<String> productIds, SkuDetailsResponseListener callback) {
            List<SkuDetails> found = new ArrayList<>();
            for (String id : productIds) {
                // Product ids are expected to be a six-character prefix, a month count and one
                // closing character; for "power_3m" the slice is "3", while an id with no number
                // there makes parseInt throw, and that is rethrown unchecked.
                String months = id.substring(6, id.length() - 1);
                try {
                    // Price in micros is months times 8,000,000 plus 990,000, so 3 months gives
                    // 24,990,000 (SGD 24.99) and 1 month gives 8,990,000 (SGD 8.99), each with a
                    // period such as P3M.
                    found.add(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price_amount_micros\":"
                            + (Integer.parseInt(months) * 8_000_000 + 990_000) + ",\"price_currency_code\":\"SGD\",\"subscriptionPeriod\":\"P" + months + "M\"}"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Response code 0 is the billing library's OK, so the screen treats the list as a
            // successful result.
            callback.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), found);
        }

        @Override
        public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String accountId) {
            // Nothing is bought here; the test only checks what the screen asked the store to
            // launch.
            launched.add(skuDetails.getSku() + " " + accountId);
        }
    }

    /**
     * Sends the screen's listener one purchase of power_3m whose purchase token is the given token
     * and whose order id is built from it, tagged with the given account, then advances the looper
     * by 1000 so the server check and UI updates finish.
     */
    private static void report(BillingClientWrapper.Listener listener, String token, String account) throws Exception {
        listener.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.innovate.SingaporeSocial\",\"productId\":\"power_3m\",\"purchaseToken\":\""
                        + token + "\",\"purchaseState\":1,\"autoRenewing\":true,\"obfuscatedAccountId\":\"" + account + "\"}", "sig")));
        idle(1000);
    }

    @Test
    public void aStorePricedSubscriptionTheServerAcceptedCelebratesUnlocksTheFansAndGoesOnToThem() throws Exception {
        User ada = adaLikedByBob();
        PowerAccountActivity screen = openPaywall(Screens.follow(MyFansActivity.createIntent(RuntimeEnvironment.getApplication(), "inbox_msg")));
        Store store = new Store();
        // The store is put into the private field "billing" after the screen has been created, so
        // later queries and launches go to the fake store; renaming that field breaks this test.
        Field billing = PowerAccountActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        billing.set(screen, store);
        Field listenerField = PowerAccountActivity.class.getDeclaredField("billingListener");
        listenerField.setAccessible(true);
        BillingClientWrapper.Listener listener = (BillingClientWrapper.Listener) listenerField.get(screen);
        // Signalling that billing is ready makes the screen query products; idle(0) runs the
        // posted work that fills the product rows.
        listener.onBillingClientReady();
        idle(0);

        ViewGroup products = screen.findViewById(R.id.layoutProducts);
        String[] shown = new String[products.getChildCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = ((TextView) products.getChildAt(i)).getText().toString();
        // Rows keep the order of the product ids the screen asked for; their text is formatted by
        // the screen from the micros and periods above.
        assertEquals("[1 month: SGD8.99, 3 months: SGD9 / month, 12 months: SGD9 / month]", Arrays.toString(shown));
        // The second row is the 3-month product, so the launch must name power_3m with the account
        // id.
        products.getChildAt(1).performClick();
        // The account id given to the store is the hash of the user id, and report must send back
        // that same value.
        String mine = ViewUtils.hashAccountId(String.valueOf(ada.getId()));
        assertEquals(Collections.singletonList("power_3m " + mine), store.launched);

        // The server has not registered the token "unpaid", so the user stays free, no confetti is
        // shown, and the dialog shown instead is dismissed before going on.
        report(listener, "unpaid", mine);
        assertTrue(SessionManager.getInstance().getCurrentUser().isFreeUser());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(ConfettiDialogFragment.class.getSimpleName()));
        ShadowDialog.getLatestDialog().dismiss();

        // Registering the token on the stub server first is what makes the next report of it
        // succeed.
        server.registerPurchase("power_3m", "paid");
        report(listener, "paid", mine);
        User subscriber = SessionManager.getInstance().getCurrentUser();
        assertTrue(subscriber.hasActiveSubscription());
        // The accepted subscription counts as active, yet isPowerAccount stays false for this
        // user.
        assertFalse(subscriber.isPowerAccount());
        assertEquals(screen.getString(R.string.tw_power_account_active), ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
        // The confetti dialog is found by its class's simple name, the tag the screen uses when
        // showing it.
        DialogFragment confetti = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfettiDialogFragment.class.getSimpleName());
        assertNotNull(confetti);
        confetti.dismiss();
        idle(0);
        // The granted subscription is acknowledged in the store, and the store's report of it again celebrates nothing.
        ConsumeAfterPurchaseEvent acknowledge = (ConsumeAfterPurchaseEvent) events.stream().filter(e -> e instanceof ConsumeAfterPurchaseEvent).findFirst().get();
        assertEquals("paid false", acknowledge.token + " " + acknowledge.isConsumable);
        report(listener, "paid", mine);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(ConfettiDialogFragment.class.getSimpleName()));

        // After the confetti is dismissed, the screen starts the fans screen, passing on the
        // tracking screen name it was opened with.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("inbox_msg", next.getStringExtra("KEY_TRACKING_SCREEN_NAME"));
        Activity fans = Screens.follow(next);
        idle(1000);
        // On the reopened fans screen the first fan's real name is shown and the banner is hidden.
        assertTrue(firstFan(fans).startsWith("Bob"));
        assertEquals(View.GONE, fans.findViewById(R.id.powerAccountBanner).getVisibility());
    }
}
