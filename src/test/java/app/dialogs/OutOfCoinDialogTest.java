/*
 * Tests the out-of-coins dialog against the StubServer, whose address becomes the API base URL. Rx
 * schedulers are replaced by the trampoline, so network calls and their results run synchronously
 * on the test thread. Each test saves a user parsed from JSON into the session and then shows the
 * dialog under the tag "coins". The shared RULES fragment supplies the reward video amount and the
 * per-gender credit limits that decide which free offers appear. Billing is reached through
 * reflection on the dialog's private billingManager and billingListener fields. Through them,
 * tests swap in a fake store, fire store-ready and purchase callbacks directly, and check what the
 * dialog shows, launches, credits and saves.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.requests.Register;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.user.ApiClient;
import app.util.ViewUtils;
import billing.BillingClientWrapper;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.StubServer;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class OutOfCoinDialogTest {
    private final StubServer server = new StubServer();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Both Rx hooks are set before the activity exists, so every subscription the dialog makes
        // during the test runs inline; tearDown resets them so other test classes get the normal
        // schedulers.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // start returns the server's base URL, and pointing the API client at it sends every
        // request of the test to that server.
        ApiClient.setBaseUrl(server.start());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the singleton session user so that no test sees a user saved by another test.
        SessionManager.getInstance().saveUser(null);
        server.stop();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    private OutOfCoinDialog show(String cause, String userJson) {
        SessionManager.getInstance().saveUser(new Gson().fromJson(userJson, User.class));
        OutOfCoinDialog dialog = OutOfCoinDialog.newInstance(cause);
        dialog.show(activity.getSupportFragmentManager(), "coins");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private View view(OutOfCoinDialog dialog, int id) {
        return dialog.requireView().findViewById(id);
    }

    /**
     * Idles 300 ms of main-looper time rather than only pending work, so callbacks the click posts
     * with a delay of up to that long also run before the assertions.
     */
    private void click(OutOfCoinDialog dialog, int id) {
        view(dialog, id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private boolean isShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("coins") != null;
    }

    /**
     * Spliced into user JSON: reward_video_credits 5 appears as the video reward, the female limit
     * is 10 and the limit for others is 3.
     */
    private static final String RULES = "\"config\":{\"reward_video_credits\":5,\"credit_rules\":{\"female\":{\"limit\":10},\"others\":{\"limit\":3}}}";

    @Test
    public void belowTheLimitTheFreeOffersShowAndNeitherAdNorSurveyIsThere() {
        OutOfCoinDialog dialog = show("like", "{\"id\":1,\"gender\":\"female\",\"credits\":4,"
                + "\"reward_video_enabled\":true,\"reward_survey_enabled\":true," + RULES + "}");
        assertEquals(View.VISIBLE, view(dialog, R.id.btnWatchVideo).getVisibility());
        assertEquals("5", ((TextView) view(dialog, R.id.tvVideoCoins)).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.btnSayHi).getVisibility());
        click(dialog, R.id.btnSurvey);
        // The survey offer is enabled in the user JSON, yet tapping it only shows the
        // not-available toast.
        assertEquals(activity.getString(R.string.tw_reward_survey_not_available), ShadowToast.getTextOfLatestToast());
        SessionManager.getInstance().getCurrentUser().setCredits(10);
        // At 10 credits the user reaches the female limit, and the reload event hides the free
        // options; the assertion follows with no idling, so the dialog must react on the posting
        // thread.
        EventBus.getDefault().post(new ReloadRewardVideoEvent());
        assertEquals(View.GONE, view(dialog, R.id.layoutFreeOptions).getVisibility());
        SessionManager.getInstance().getCurrentUser().setCredits(4);
        EventBus.getDefault().post(new ReloadRewardSurveyEvent());
        // Dropping back to 4 credits and posting the survey reload event shows the free options
        // again, so either event refreshes the same section.
        assertEquals(View.VISIBLE, view(dialog, R.id.layoutFreeOptions).getVisibility());
        click(dialog, R.id.btnWatchVideo);
        assertFalse(isShown());
        // Watching the video closes the dialog, shows the completion toast and records the time of
        // the last reward video on the session user.
        assertEquals(activity.getString(R.string.tw_reward_video_complete), ShadowToast.getTextOfLatestToast());
        assertNotNull(SessionManager.getInstance().getCurrentUser().getLastRewardVideoAt());
    }

    @Test
    public void atTheLimitOnlyTheSayHiOfferShowsAndWantsAFreeHi() {
        // The JSON gives no gender and 3 credits, equal to the limit for others, so the video
        // offer is hidden and only the say-hi offer shows.
        OutOfCoinDialog dialog = show("say_hi", "{\"id\":1,\"credits\":3,\"reward_video_enabled\":true,"
                + "\"say_hi_by_ad_enabled\":true," + RULES + "}");
        assertEquals(View.GONE, view(dialog, R.id.btnWatchVideo).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.btnSayHi).getVisibility());
        click(dialog, R.id.btnSayHi);
        // Without a free hi, the tap only shows a toast and the dialog stays open; the second half
        // sets freeSayHi and expects the tap to run the close listener and dismiss.
        assertEquals(activity.getString(R.string.tw_say_hi_free_out_of), ShadowToast.getTextOfLatestToast());
        assertTrue(isShown());
        click(dialog, R.id.btnCancel);
        assertFalse(isShown());

        SessionManager.getInstance().getCurrentUser().setFreeSayHi(true);
        dialog = OutOfCoinDialog.newInstance("say_hi");
        boolean[] hi = {false};
        dialog.setCloseListener(() -> hi[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "coins");
        ShadowLooper.idleMainLooper();
        click(dialog, R.id.btnSayHi);
        assertTrue(hi[0]);
        assertFalse(isShown());
    }

    private void reportPurchase(OutOfCoinDialog dialog, String accountId) throws Exception {
        Field field = OutOfCoinDialog.class.getDeclaredField("billingListener");
        field.setAccessible(true);
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.7\",\"packageName\":\"com.innovate.SingaporeSocial\","
                + "\"productId\":\"coins_500\",\"purchaseToken\":\"token-7\",\"purchaseState\":1,"
                + "\"obfuscatedAccountId\":\"" + accountId + "\"}", "signature");
        ((BillingClientWrapper.Listener) field.get(dialog)).onPurchasesUpdated(
                BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPurchaseOfThisAccountIsVerifiedOnTheServerAndClosesTheDialog() throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        // WorkManager runs with same-thread executors, so any work the app enqueues finishes
        // inline, before the assertions.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
        Register register = new Register(app);
        register.setName("Ada");
        // Signs a user up on the server so the user has an id the server knows; RULES is then
        // spliced in after the opening brace of that user's JSON.
        User me = ApiClient.getApi().signUp(register, 1).blockingGet();
        OutOfCoinDialog dialog = show("like", new Gson().toJson(me).replaceFirst("\\{", "{" + RULES + ","));

        // An account id hashed from another user id, "999", does not match this user, and the
        // dialog stays open.
        reportPurchase(dialog, ViewUtils.hashAccountId("999"));
        assertTrue(isShown());

        // Once the product and token are registered on the server, the purchase carrying this
        // user's hashed id goes through. The dialog closes, a waiting overlay with
        // tw_plus_wait_verify is shown and then hidden, and the session user gains 550 credits.
        server.registerPurchase("coins_500", "token-7");
        reportPurchase(dialog, ViewUtils.hashAccountId(String.valueOf(me.getId())));
        assertFalse(isShown());
        // The overlay dialog's content view holds the waiting text as its first child.
        TextView overlay = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.tw_plus_wait_verify), overlay.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(me.getCredits() + 550, SessionManager.getInstance().getCurrentUser().getCredits());
    }

    /** The store of a device with Play: SGD prices for two of the server's products; a purchase started is recorded. */
    static class Store extends BillingClientWrapper {
        /**
         * Records each launched purchase as the product id and the account id separated by a
         * space.
         */
        final List<String> launched = new ArrayList<>();

        Store() { super(TwineApplication.getInstance(), null); }

        @Override
        public void querySkuDetails(String type, List<String> productIds, SkuDetailsResponseListener callback) {
            List<SkuDetails> found = new ArrayList<>();
            for (String id : productIds) {
                // Leaves coins_1200 out of the store's answer to cover a product that has no store
                // details.
                if (!id.equals("coins_1200")) try {
                    // Prices are built from the id: "coins_500".substring(6) is "500", which gives
                    // "S$500.50".
                    found.add(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type
                            + "\",\"price\":\"S$" + id.substring(6) + ".50\",\"price_currency_code\":\"SGD\"}"));
                } catch (Exception e) { throw new RuntimeException(e); }
            }
            // Response code 0 is the billing library's OK code.
            callback.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), found);
        }

        @Override
        public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String accountId) { launched.add(skuDetails.getSku() + " " + accountId); }
    }

    @Test
    public void thePackagesShowWithTheStorePricesAndTappingOneStartsItsPurchaseWithNothingCredited() throws Exception {
        Register register = new Register(TwineApplication.getInstance());
        register.setName("Bo");
        User me = ApiClient.getApi().signUp(register, 1).blockingGet();
        OutOfCoinDialog dialog = show("like", new Gson().toJson(me));
        Store store = new Store();
        Field field = OutOfCoinDialog.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        field.set(dialog, store);
        Field listener = OutOfCoinDialog.class.getDeclaredField("billingListener");
        listener.setAccessible(true);
        ((BillingClientWrapper.Listener) listener.get(dialog)).onBillingClientReady();
        ShadowLooper.idleMainLooper();

        ViewGroup packages = (ViewGroup) view(dialog, R.id.layoutCoinPackages);
        // There are four children, and the first is not a package row, so the three packages sit
        // at indexes 1 to 3.
        assertEquals(4, packages.getChildCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View item = packages.getChildAt(i + 1);
            shown[i] = ((TextView) item.findViewById(R.id.tvCoins)).getText() + " " + ((TextView) item.findViewById(R.id.tvPrice)).getText();
        }
        // coins_1200 got no store details and shows $7.99 instead of a store price.
        assertEquals("[100 S$100.50, 500 S$500.50, 1200 $7.99]", java.util.Arrays.toString(shown));
        assertEquals(View.GONE, view(dialog, R.id.progressLoading).getVisibility());

        packages.getChildAt(3).performClick();
        // Tapping the coins_1200 row starts nothing, since the store returned no details for it.
        assertTrue(store.launched.isEmpty());
        packages.getChildAt(2).performClick();
        // The coins_500 row launches that product with the hashed id of the signed-up user.
        // Nothing is credited, on the server or in the session, until a purchase is reported.
        assertEquals(Collections.singletonList("coins_500 " + ViewUtils.hashAccountId(String.valueOf(me.getId()))), store.launched);
        assertTrue(isShown());
        assertEquals(me.getCredits(), ApiClient.getInstance().fetchUser(me.getId(), new HashMap<>()).blockingGet().getCredits());
        assertEquals(me.getCredits(), SessionManager.getInstance().getCurrentUser().getCredits());
    }

    @Test
    public void aStoreAnswerThatComesAfterTheDialogClosedIsDropped() throws Exception {
        // Collects the callbacks the fake store receives, so the test can answer them after the
        // dialog is gone.
        List<SkuDetailsResponseListener> queries = new ArrayList<>();
        OutOfCoinDialog dialog = show("like", "{\"id\":1," + RULES + "}");
        Field field = OutOfCoinDialog.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        field.set(dialog, new Store() {
            @Override
            public void querySkuDetails(String type, List<String> productIds, SkuDetailsResponseListener callback) { queries.add(callback); }
        });
        Field listener = OutOfCoinDialog.class.getDeclaredField("billingListener");
        listener.setAccessible(true);
        ((BillingClientWrapper.Listener) listener.get(dialog)).onBillingClientReady();
        ShadowLooper.idleMainLooper();

        // Dismissing before the answer leaves the query pending; the late answer carries an SGD
        // price.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        queries.get(0).onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
                new SkuDetails("{\"productId\":\"plus\",\"type\":\"subs\",\"price\":\"S$9\",\"price_currency_code\":\"SGD\"}")));
        ShadowLooper.idleMainLooper();
        // No currency is saved, so an answer that arrives after the dialog closed changes nothing.
        assertNull(activity.getSharedPreferences("app_config", Activity.MODE_PRIVATE).getString("currency", null));
    }
}
