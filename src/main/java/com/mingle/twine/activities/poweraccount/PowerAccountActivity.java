/*
 * Builds the screen from its layout, fills the feature rows and connects a BillingClientWrapper
 * whose listener drives the rest. Once the store client is ready, loadProducts asks the server for
 * its enabled subscription ids and the store for their details, and showProducts turns the matches
 * into buttons. A button starts the store purchase, tagged with ViewUtils.hashAccountId of the
 * user's id. Store updates that carry the same tag go to the server one SKU at a time in
 * verifySubscription, which saves the returned user and updates the message. onDestroy releases
 * the requests and the store connection.
 */
package com.mingle.twine.activities.poweraccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.response.BaseError;

import java.time.Period;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.dialogs.ConfettiDialogFragment;
import app.user.ApiClient;
import app.util.DialogUtils;
import app.util.FeedManager;
import app.util.PriceFormatter;
import app.util.ViewUtils;
import billing.BillingClientWrapper;
import events.EventBusHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import session.SessionManager;

/**
 * The Power Account screen: the plus features (the sale's during a sale) and the Power Account subscriptions priced
 * by the store; a tap starts that purchase, and a purchase the server accepted is celebrated. "from" names the screen
 * that opened it. Without a store nothing is priced or sold.
 */
public class PowerAccountActivity extends BaseActivity {
    private static final String KEY_FROM = "KEY_FROM";
    private String from;
    private BillingClientWrapper billing;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The tokens of the purchases already celebrated, which the store may report again. */
    private final Set<String> celebrated = new HashSet<>();

    /**
     * Store callbacks; both need views or a signed-in user, and onBillingClientReady moves its
     * work to the UI thread.
     */
    private final BillingClientWrapper.Listener billingListener = new BillingClientWrapper.Listener() {
        @Override
        public void onBillingClientReady() {
            runOnUiThread(() -> loadProducts());
        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            User user = SessionManager.getInstance().getCurrentUser();
            // A failed or cancelled result, or no signed-in user, ends here with nothing sent to
            // the server.
            if (resultCode != BillingClient.BillingResponseCode.OK || user == null) return;
            for (Purchase purchase : purchases) {
                AccountIdentifiers account = purchase.getAccountIdentifiers();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && account != null
                        && ViewUtils.hashAccountId(String.valueOf(user.getId())).equals(account.getObfuscatedAccountId())) {
                    // A purchase can list several SKUs; each is verified as its own transaction.
                    for (String sku : purchase.getSkus()) verifySubscription(purchase, sku, user);
                }
            }
        }
    };

    public static Intent createIntent(Context context, String from) {
        return new Intent(context, PowerAccountActivity.class).putExtra(KEY_FROM, from);
    }

    /**
     * Same intent as createIntent.
     */
    public static Intent newIntent(Context context, String from) {
        return createIntent(context, from);
    }

    public String getFrom() {
        return from;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_power_account);
        from = getIntent().getStringExtra(KEY_FROM);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.tw_plus_power_account);
        User user = SessionManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tvMessage)).setText(user != null && !user.isFreeUser()
                ? R.string.tw_power_account_active : R.string.tw_power_account_offer);
        // False when there is no user or no config, so the feature list is then built without the
        // free-chat variant.
        boolean freeChat = user != null && user.getConfig() != null && user.getConfig().isFreeChatEnabled();
        List<String> features = FeedManager.getInstance().isSaleActive() ? PriceFormatter.getPlusSaleDescriptions(this)
                : PriceFormatter.getPlusFeatureDescriptions(this, freeChat);
        ViewGroup list = findViewById(R.id.layoutFeatures);
        for (String feature : features) {
            TextView row = new TextView(this);
            row.setText(getString(R.string.tw_power_account_feature, feature));
            row.setPadding(0, 8, 0, 8);
            list.addView(row);
        }
        // Created last; its listener's ready callback is what starts loading the products into
        // layoutProducts.
        billing = new BillingClientWrapper(getApplication(), billingListener);
    }

    /** The server's Power Account products, then their store details. */
    private void loadProducts() {
        User user = SessionManager.getInstance().getCurrentUser();
        // The country code is null without a signed-in user; a failed request is only printed,
        // leaving the product list empty.
        disposables.add(ApiClient.getInstance().getCreditProducts(user != null ? user.getCountry_code() : null, "subscription")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    List<String> ids = new ArrayList<>();
                    // Disabled products never reach the store query, so they get no button.
                    for (CreditProduct product : products) if (product.isEnabled()) ids.add(product.getProductId());
                    // The store answers on its own callback, so the buttons are built back on the
                    // UI thread.
                    billing.querySkuDetails(BillingClient.SkuType.SUBS, ids,
                            (result, details) -> runOnUiThread(() -> showProducts(ids, details)));
                }, Throwable::printStackTrace));
    }

    /** One button a product the store knows, in the server's order: its period and price, per month for longer periods. */
    private void showProducts(List<String> ids, List<SkuDetails> details) {
        ViewGroup list = findViewById(R.id.layoutProducts);
        // Cleared first, so a second call replaces the buttons instead of adding more.
        list.removeAllViews();
        // Looping over the server's ids outside keeps the server's order; an id the store did not
        // return gets no button, and a null details list counts as empty.
        for (String id : ids) {
            for (SkuDetails sku : details != null ? details : new ArrayList<SkuDetails>()) {
                if (!id.equals(sku.getSku())) continue;
                // The store's ISO-8601 period gives the months: "P1M" is 1, "P3M" 3 and "P1Y" 12,
                // while a weekly "P1W" gives 0 and is raised to 1; an empty period counts as 1.
                int months = TextUtils.isEmpty(sku.getSubscriptionPeriod()) ? 1
                        : Math.max(1, (int) Period.parse(sku.getSubscriptionPeriod()).toTotalMonths());
                // One month shows the plain price; longer periods show the per-month string built
                // from PriceFormatter.formatPrice with the month count.
                String price = months == 1 ? PriceFormatter.formatSinglePrice(sku)
                        : getString(R.string.tw_power_account_per_month, PriceFormatter.formatPrice(sku, months));
                Button button = new Button(this);
                button.setText(getString(R.string.tw_power_account_product,
                        String.format(Locale.US, getString(R.string.tw_duration_month), months, months != 1 ? "s" : ""), price));
                button.setOnClickListener(v -> buy(sku));
                list.addView(button);
            }
        }
    }

    private void buy(SkuDetails sku) {
        User user = SessionManager.getInstance().getCurrentUser();
        // The same hashed id is what onPurchasesUpdated compares against; without a signed-in user
        // the tap does nothing.
        if (user != null) billing.launchPurchaseFlow(this, sku, ViewUtils.hashAccountId(String.valueOf(user.getId())));
    }

    /** Sends the store's purchase to the server; once it holds a Power Account, the purchase is acknowledged and, the first time, the confetti show. */
    private void verifySubscription(Purchase purchase, String sku, User user) {
        IapTransaction transaction = new IapTransaction();
        transaction.setPackageName(purchase.getPackageName());
        transaction.setProductId(sku);
        transaction.setOrderId(purchase.getOrderId());
        transaction.setPurchaseToken(purchase.getPurchaseToken());
        // Always sent as "recurring", since only subscriptions are sold here.
        transaction.setProductType("recurring");
        transaction.setCountryCode(user.getCountry_code());
        disposables.add(ApiClient.getInstance().processIapTransaction(transaction)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    SessionManager.getInstance().saveUser(updated);
                    EventBusHelper.getDefault().post(new PowerAccountUpdatedEvent());
                    ((TextView) findViewById(R.id.tvMessage)).setText(updated.isFreeUser()
                            ? R.string.tw_power_account_offer : R.string.tw_power_account_active);
                    if (updated.hasActiveSubscription()) {
                        EventBusHelper.getDefault().post(new ConsumeAfterPurchaseEvent(purchase.getPurchaseToken(), false));
                        // Set.add returns false for a token already in the set, so a purchase the
                        // store reports again while this screen is open gets no second confetti.
                        if (celebrated.add(purchase.getPurchaseToken())) {
                            new ConfettiDialogFragment().show(getSupportFragmentManager(), ConfettiDialogFragment.class.getSimpleName());
                        }
                    }
                }, error -> {
                    BaseError apiError = TwineApplication.getInstance().getErrorHandler().parseError(error);
                    // Shows the server's message when the error handler can parse one, else the
                    // generic purchase error.
                    DialogUtils.showMessage(this, apiError != null ? apiError.getMessage() : getString(R.string.tw_plus_error_purchasing), null);
                }));
    }

    @Override
    protected void onDestroy() {
        // Drops pending server requests so their handlers do not touch views after destruction.
        disposables.clear();
        // Null only if the activity is destroyed before setupContent created the wrapper.
        if (billing != null) billing.endConnection();
        super.onDestroy();
    }
}
