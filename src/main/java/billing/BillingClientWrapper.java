/*
 * Wraps one Play Billing client and routes its callbacks to a single replaceable Listener. The
 * constructor starts the connection, and onBillingSetupFinished reports either readiness or the
 * failed result. Purchase changes and owned-purchase queries both reach the listener through
 * onPurchasesUpdated. Other outcomes go through report() tagged with a method name. The last
 * product-details query is remembered so the no-argument querySkuDetails can repeat it.
 */
package billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's Google Play Billing client: it connects when created and reports to one listener.
 * With no Play Store on the device it never becomes ready and reports no purchases.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Only onPurchasesUpdated must be implemented; the other callbacks default to doing nothing.
     */
    public interface Listener {
        default void onBillingClientReady() {
        }

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);

        default void onPurchaseAcknowledged(String purchaseToken, BillingResult result) {
        }

        default void onBillingResult(String method, BillingResult result) {
        }
    }

    private final BillingClient client;
    /**
     * May be replaced or set to null at any time, so every callback checks it before use.
     */
    private Listener listener;
    /**
     * These three fields remember the last querySkuDetails call for the no-argument repeat.
     */
    private String skuType;
    private List<String> skus;
    private SkuDetailsResponseListener skuListener;

    public BillingClientWrapper(Application application, Listener listener) {
        this.listener = listener;
        client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The connection is asynchronous: its outcome arrives later in onBillingSetupFinished, and
        // isReady() is false until then.
        client.startConnection(this);
    }

    public boolean isReady() {
        return client.isReady();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void endConnection() {
        client.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The listener hears onBillingClientReady only on an OK setup. Any other result is
        // reported under "startConnection".
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onBillingClientReady();
        } else {
            report("startConnection", result);
        }
    }

    /**
     * Losing the connection is ignored here; no reconnect is started.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            // A null purchase list is replaced by an empty one, so the listener can always
            // iterate.
            listener.onPurchasesUpdated(result.getResponseCode(), purchases != null ? purchases : Collections.emptyList());
        }
    }

    /** Reports the owned in-app products and subscriptions to the listener as a purchase update. */
    public void queryPurchases() {
        // The subscription query starts only after the in-app query answers. Both lists then reach
        // the listener together as one purchase update.
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, inApp) ->
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                    List<Purchase> owned = new ArrayList<>(inApp);
                    owned.addAll(subs);
                    onPurchasesUpdated(result, owned);
                }));
    }

    /** Answers with the owned purchases of the type ("inapp" or "subs") that hold any of the products. */
    public void queryPurchases(String type, List<String> productIds, PurchasesResponseListener callback) {
        client.queryPurchasesAsync(type, (result, purchases) -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Not disjoint means the purchase holds at least one asked-for product. For
                // example, skus [a, b] against productIds [b] is kept.
                if (!Collections.disjoint(purchase.getSkus(), productIds)) {
                    found.add(purchase);
                }
            }
            callback.onQueryPurchasesResponse(result, found);
        });
    }

    public void querySkuDetails(String type, List<String> productIds, SkuDetailsResponseListener callback) {
        // The query is stored before it is sent, so querySkuDetails() repeats exactly this type,
        // product list and callback.
        skuType = type;
        skus = productIds;
        skuListener = callback;
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(productIds).build(), callback);
    }

    /** Asks again for the details last asked for, if any. */
    public void querySkuDetails() {
        if (skuListener != null) {
            querySkuDetails(skuType, skus, skuListener);
        }
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String accountId) {
        // Only the immediate launch result is reported here, under "launchPurchaseFlow". The
        // purchase itself arrives later through onPurchasesUpdated.
        report("launchPurchaseFlow", client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).build()));
    }

    public void consumePurchase(String token) {
        // The consume result is reported under "consumePurchase"; the token handed back is not
        // used.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                (result, purchaseToken) -> report("consumePurchase", result));
    }

    public void acknowledgePurchase(String token) {
        // Acknowledgement goes to onPurchaseAcknowledged with the token, not through report().
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> {
            if (listener != null) {
                listener.onPurchaseAcknowledged(token, result);
            }
        });
    }

    private void report(String method, BillingResult result) {
        if (listener != null) {
            listener.onBillingResult(method, result);
        }
    }
}
