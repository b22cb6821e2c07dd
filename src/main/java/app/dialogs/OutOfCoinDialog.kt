/*
 * Shows a modal dialog that offers coin packages for purchase and, depending on the user's config
 * and the cause argument, free options: a rewarded video, a survey, or an ad that lets the user
 * send a hi. When the view is created, a billing client wrapper is set up. Once it reports ready,
 * a country code is resolved, coin products for that country are fetched from the server, their
 * store details are queried, and one row per enabled product is built. A completed purchase is
 * matched against the hashed user id, tracked, and sent for server verification once per SKU, and
 * then the dialog dismisses itself. Event bus reward events re-run refreshOffers, and dismissal
 * ends the billing connection and nulls billingManager, which every billing callback checks before
 * acting.
 */
package app.dialogs

import actions.BaseClickAction
import adcallbacks.RewardedAdListener
import ads.AdManager
import ads.RewardHelper
import analytics.AnalyticsTracker
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import app.user.ApiClient
import billing.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appodeal.ads.Appodeal
import com.google.android.gms.common.util.CollectionUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.models.CreditProduct
import com.mingle.twine.models.IapTransaction
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent
import com.mingle.twine.net.jobs.IapProcessJob
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.core.AppConfig
import session.SessionManager
import databinding.CoinPackageItemBinding
import databinding.DialogOutOfCoinBinding
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.SchedulerUtils
import app.util.DateParser
import app.util.DebouncedClickListener
import utils.DialogManager
import app.util.ViewUtils

class OutOfCoinDialog : BaseDialogFragment() {
    /**
     * Read from the arguments in onCreate and sent with every out-of-coin analytics action; the
     * value "say_hi" decides whether the say-hi offer replaces the watch-video offer.
     */
    private var cause: String? = null

    /**
     * showRewardVideo calls this only after a rewarded video finished or an interstitial closed,
     * just before the dialog dismisses itself.
     */
    interface OnCloseListener {
        fun onAdFinished()
    }

    /**
     * Assigned in onCreateContentView; the click listener and every offer method read it, so none
     * of them may run before the view is inflated.
     */
    private lateinit var binding: DialogOutOfCoinBinding

    /**
     * Created in onCreateContentView and set to null in onDismiss; the billing callbacks and
     * onCoinPackageClicked treat null as a dismissed dialog and do nothing.
     */
    private var billingManager: BillingClientWrapper? = null

    /**
     * Set only when loadSkuDetails receives a non-empty list; buildCoinPackages reads it for store
     * prices and trackPurchase reads it to match purchased SKUs.
     */
    private var skuDetailsList: List<SkuDetails>? = null

    /**
     * Set to true on the UI thread once the billing client is ready and never reset; until then,
     * clicks on a package start no purchase flow.
     */
    private var ready: Boolean = false

    /**
     * Indexed by product position in buildCoinPackages; positions past the end reuse the last
     * icon, so a fifth product also gets ic_coin_small.
     */
    private val coinIcons: IntArray = intArrayOf(
        R.drawable.ic_coin_large,
        R.drawable.ic_coin_medium,
        R.drawable.ic_coin_small
    )

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * The server list as returned, disabled entries included; buildCoinPackages skips disabled
     * entries but still uses each product's original index to pick its icon.
     */
    private var creditProducts: List<CreditProduct>? = null

    /**
     * Registered with rewardSurveyListener in onResume and released in onDestroyView.
     */
    private val rewardHelper = RewardHelper()
    var closeListener: OnCloseListener? = null

    /**
     * Lets the user watch an ad to send a hi. It returns silently when there is no user or the
     * feature is off, and only shows a toast when no free hi is left. Otherwise a ready rewarded
     * video is preferred, then a ready interstitial, else a toast says the video is initializing.
     * Only a finished rewarded video or a closed interstitial notifies closeListener and
     * dismisses; a video closed early leaves the dialog open.
     */
    private fun showRewardVideo() {
        val currentUser = SessionManager.getInstance().getCurrentUser()
        if (currentUser == null || !currentUser.isSayHiByAdEnabled()) {
            return
        } else if (!currentUser.hasFreeSayHi()) {
            Toast.makeText(requireContext(), getString(R.string.tw_say_hi_free_out_of), Toast.LENGTH_SHORT).show()
        } else if (AdManager.isRewardedVideoReady()) {
            val activity = this.requireActivity()
            AdManager.showRewardedVideo(activity, object : RewardedAdListener() {
                override fun onAdNotReady() {
                    Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing),
                        Toast.LENGTH_SHORT).show()
                }

                override fun onAdShown() {
                }

                override fun onRewardedVideoClosed(finished: Boolean) {
                    if (finished) {
                        closeListener?.onAdFinished()
                        this@OutOfCoinDialog.dismissAllowingStateLoss()
                    }
                }
            }, "send_hi")
        } else if (AdManager.isInterstitialReady()) {
            val activity = this.requireActivity()
            AdManager.showInterstitial(activity, object : BaseClickAction() {
                override fun onInterstitialClosed() {
                    // reset the interstitial callbacks before dismissing
                    Appodeal.setInterstitialCallbacks(BaseClickAction())
                    closeListener?.onAdFinished()
                    this@OutOfCoinDialog.dismissAllowingStateLoss()
                }

                override fun onAdNotReady() {
                    Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing),
                        Toast.LENGTH_SHORT).show()
                }

                override fun onAdShown() {
                }
            })
        } else {
            Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing),
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps each survey outcome reported by rewardHelper to a long toast; it changes no state, so
     * the offers refresh only when a ReloadRewardSurveyEvent arrives.
     */
    private val rewardSurveyListener: RewardHelper.SurveyListener = object : RewardHelper.SurveyListener {
        override fun onUserNotEligible() {
            Toast.makeText(this@OutOfCoinDialog.context, getString(R.string.tw_reward_survey_user_not_eligible), Toast.LENGTH_LONG).show()
        }

        override fun onSurveyNotEligible() {
            Toast.makeText(this@OutOfCoinDialog.context, getString(R.string.tw_reward_survey_not_eligible), Toast.LENGTH_LONG).show()
        }

        override fun onSurveyNotAvailable() {
            Toast.makeText(this@OutOfCoinDialog.context, getString(R.string.tw_reward_survey_not_available), Toast.LENGTH_LONG).show()
        }

        override fun onSurveyCompleted() {
            Toast.makeText(this@OutOfCoinDialog.context, getString(R.string.tw_reward_survey_completed), Toast.LENGTH_LONG).show()
        }

        override fun onSurveyInitializing() {
            Toast.makeText(this@OutOfCoinDialog.context, getString(R.string.tw_reward_survey_is_initializing), Toast.LENGTH_LONG).show()
        }
    }

    private val billingListener: BillingClientWrapper.Listener = object : BillingClientWrapper.Listener {
        override fun onBillingClientReady() {
            // The work is moved to the UI thread because ready and the views are touched there. A
            // null billingManager means the dialog was already dismissed. Both loads are bound to
            // ON_DESTROY, so results arriving after destruction are dropped.
            val activity = requireActivity()
            activity.runOnUiThread {
                if (billingManager == null) {
                    return@runOnUiThread
                }
                ready = true

                // load the country code, then the sku details
                loadCountryCode().`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            this@OutOfCoinDialog.lifecycle, Lifecycle.Event.ON_DESTROY
                        )
                    )
                ).subscribe(
                    { s -> loadSkuDetails(s) }
                ) { error -> ViewUtils.showError(this@OutOfCoinDialog.context, error) }
            }
        }

        // All purchases share one resultCode. On OK, only purchases whose account id equals the
        // hashed current user id are tracked, verified, re-queried and dismissed; others are
        // skipped silently. Any other code returns during the first non-null purchase, so at most
        // one error is reported per callback. For example, USER_CANCELED with three purchases is
        // recorded once.
        override fun onPurchasesUpdated(
            resultCode: Int,
            purchases: List<Purchase>
        ) {
            // The mutable property is copied into a local so the null check below holds for the
            // rest of the method.
            val billingManager = billingManager
            val user = SessionManager.getInstance().getCurrentUser()
            if (billingManager == null || user == null) {
                return
            }

            // continue the In-App transaction
            for (purchase in purchases) {
                if (purchase == null) continue

                when (resultCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        val accountIdentifiers =
                            purchase.accountIdentifiers
                        // The compared value is the hash onCoinPackageClicked passed to
                        // launchPurchaseFlow, so purchases made under a different signed-in user
                        // are not credited here.
                        if (accountIdentifiers != null && !TextUtils.isEmpty(
                                accountIdentifiers.obfuscatedAccountId
                            ) && ViewUtils.hashAccountId(
                                user.getId().toString()
                            ) == accountIdentifiers.obfuscatedAccountId
                        ) {
                            // Track purchase
                            trackPurchase(purchase)

                            // Verify every purchased sku on the server
                            for (sku in purchase.skus) {
                                // Each call shows the verifying overlay and enqueues its own
                                // server transaction, marked as consumable.
                                verifyPurchase(
                                    "consumable",
                                    purchase.packageName, sku,
                                    purchase.purchaseToken, purchase.orderId
                                )
                            }
                            // Both steps run while billingManager is still set, because onDismiss
                            // ends the connection and nulls it.
                            billingManager.queryPurchases()
                            dismissAllowingStateLoss()
                        }
                    }

                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        FirebaseCrashlytics.getInstance().recordException(
                            Exception(
                                "Google billing purchase fail with error code: $resultCode"
                            )
                        )
                        return
                    }

                    else -> {
                        // The message is the error string with the numeric code appended, e.g.
                        // code 6 appends "6".
                        AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.tw_plus_error_purchasing) + resultCode)
                            .setNeutralButton(getString(R.string.tw_ok), null).create().show()
                        FirebaseCrashlytics.getInstance().recordException(
                            Exception(
                                "Google billing purchase fail with error code: $resultCode"
                            )
                        )
                        return
                    }
                }
            }
        }

        // Billing results for individual methods are ignored here.
        override fun onBillingResult(
            method: String?,
            result: BillingResult?
        ) {
        }
    }

    /**
     * One 300 ms debounced listener is shared by all option buttons; comparing the clicked view by
     * identity with the binding's buttons picks the action.
     */
    private val optionClickListener: DebouncedClickListener = object : DebouncedClickListener(300L) {
        override fun onDebouncedClick(v: View?) {
            if (v === binding.btnCancel) {
                AnalyticsTracker.trackOutOfCoinAction("cancel", cause)
                this@OutOfCoinDialog.dismissAllowingStateLoss()
            } else if (v === binding.btnSayHi) {
                // watch an ad to send a hi
                showRewardVideo()
            } else if (v === binding.btnWatchVideo) {
                // With no activity attached nothing happens. Unlike showRewardVideo, this
                // dismisses as soon as the ad is shown, so the later callbacks run after dismissal
                // using the captured activity.
                activity?.let { activity ->
                    AdManager.showRewardedVideo(activity, object : RewardedAdListener() {
                        override fun onAdNotReady() {
                            Toast.makeText(this@OutOfCoinDialog.activity, this@OutOfCoinDialog.getText(R.string.tw_reward_video_is_initializing),
                                Toast.LENGTH_SHORT).show()
                        }

                        override fun onAdShown() {
                            AnalyticsTracker.trackOutOfCoinAction("watch_ad", cause)
                            this@OutOfCoinDialog.dismissAllowingStateLoss()
                        }

                        // The time stored is local time plus the session's server offset, e.g.
                        // local 1,000,000 ms with an offset of -5,000 gives 995,000.
                        override fun onRewardedVideoFinished(amount: Double, name: String?) {
                            // remember when the video was watched, shifted by the session's time offset
                            val timestamp = System.currentTimeMillis() + SessionManager.getInstance().getServerTimeOffset()
                            SessionManager.getInstance().getCurrentUser().setLastRewardVideoAt(DateParser.formatDate(Date(timestamp)))
                            // Every registered instance of this dialog refreshes its offers on
                            // this event.
                            EventBus.getDefault().post(ReloadRewardVideoEvent())
                            Toast.makeText(activity, activity.getString(R.string.tw_reward_video_complete), Toast.LENGTH_LONG).show()
                        }

                        override fun onRewardedVideoLoaded(isPrecache: Boolean) {
                            EventBus.getDefault().post(ReloadRewardVideoEvent())
                        }
                    })
                }
            } else if (v === binding.btnSurvey) {
                // The survey's outcome comes back through rewardSurveyListener, which is
                // registered in onResume.
                rewardHelper.showSurvey()
                AnalyticsTracker.trackOutOfCoinAction("do_a_survey", cause)
            }
        }
    }

    /**
     * Starts the purchase of the clicked coin package.
     *
     * @param skuDetails
     * Google In-App product
     */
    private fun onCoinPackageClicked(skuDetails: SkuDetails?) {
        if (skuDetails == null) {
            return
        }
        // The click is tracked before the readiness check, so a click made before the billing
        // client is ready is counted but starts nothing.
        AnalyticsTracker.trackPurchaseClicked(skuDetails.sku, "ooc_popup")
        // only do purchase when the billing client is ready
        if (!ready) {
            return
        }
        val activity = activity
        val user = SessionManager.getInstance().getCurrentUser()
        if (user != null) {
            // The same hashed id is checked again in onPurchasesUpdated to accept the purchase.
            val accountId: String = ViewUtils.hashAccountId(user.getId().toString())
            billingManager?.launchPurchaseFlow(
                activity,
                skuDetails,
                accountId
            )
        }
    }

    /**
     * The billing callback completes the emitter through emitSkuDetails. A synchronous throw from
     * querySkuDetails becomes the Single's error instead of escaping the subscriber.
     */
    private fun subscribeSkuDetails(
        type: String,
        productIds: List<String>,
        observer: SingleEmitter<List<SkuDetails>>
    ) {
        try {
            billingManager?.querySkuDetails(type, productIds) { resultBilling,
                                                               skuDetailsList ->
                emitSkuDetails(observer, resultBilling, skuDetailsList)
            }
        } catch (error: Throwable) {
            observer.onError(error)
        }
    }

    private fun fetchSkuDetails(
        type: String,
        productIds: List<String>
    ): Single<List<SkuDetails>> {
        // emitSkuDetails sends the one list as the Single's success.
        // When billingManager is null no query is made, and the Single neither succeeds nor fails.
        return Single
            .create<List<SkuDetails>> { observer ->
                subscribeSkuDetails(
                    type, productIds, observer
                )
            }
    }

    /**
     * The billing result is ignored and a null list becomes an empty one, so a failed query looks
     * like "no products": loadSkuDetails builds nothing and loadCountryCode moves to its next
     * source.
     */
    private fun emitSkuDetails(
        observer: SingleEmitter<List<SkuDetails>>,
        @Suppress("UNUSED_PARAMETER") billingResult: BillingResult?,
        skuDetails: List<SkuDetails>?
    ) {
        observer.onSuccess(skuDetails ?: emptyList())
    }

    /**
     * Appends one row per enabled product to layoutCoinPackages and removes none. It returns early
     * without context or products, and the loading indicator is hidden only after the loop
     * finishes.
     */
    private fun buildCoinPackages() {
        val context = this.context ?: return
        val creditProducts = creditProducts ?: return
        for (i in creditProducts.indices) {
            val creditProduct = creditProducts[i]
            if (!creditProduct.isEnabled()) {
                continue
            }

            // create the item view of the dialog
            val inflater = LayoutInflater.from(context)
            val productView = CoinPackageItemBinding.inflate(
                inflater,
                binding.layoutCoinPackages, false
            )

            // Set the image of the package
            val coinIcon = if (i < coinIcons.size) coinIcons[i] else coinIcons[coinIcons.size - 1]
            productView.ivCoin.setImageResource(coinIcon)

            // The store's localized price wins; the server's price string is the fallback. A row
            // without store details gets no click listener, so it cannot be bought.
            val skuDetails = findSkuDetails(
                creditProduct.getProductId(), skuDetailsList
            )
            if (skuDetails != null) {
                productView.tvPrice.text = skuDetails.price
            } else {
                productView.tvPrice.text = creditProduct.getPrice()
            }

            // Set coin amount
            productView.tvCoins.text = creditProduct.getAmount().toString()

            // Set bonus if there is
            val user = SessionManager.getInstance().getCurrentUser()
            // The bonus shows as a plus sign and the number, e.g. a bonus of 50 gives "+50".
            if (user != null && !user.isBonusHidden()) {
                productView.layoutBonus.visibility =
                    View.VISIBLE
                productView.tvBonus.text =
                    String.format(Locale.ROOT, "+%s", creditProduct.getBonus().toString())
            } else {
                productView.layoutBonus.visibility =
                    View.GONE
            }

            // Set promotion if there is
            if (!creditProduct.getPromotion().isNullOrEmpty()) {
                productView.tvPromotion.visibility =
                    View.VISIBLE
                productView.tvPromotion.text = creditProduct.getPromotion()
            } else {
                productView.tvPromotion.visibility = View.GONE
            }

            // keep the product on the price view
            productView.tvPrice.tag = creditProduct

            // Set click listener
            if (skuDetails != null) {
                productView.root.setOnClickListener { onCoinPackageClicked(skuDetails) }
            }

            // add to container
            binding.layoutCoinPackages.addView(productView.root)
        }
        binding.progressLoading.visibility = View.GONE
    }

    /**
     * Hides the free-options container and its header first, then each show method re-shows them
     * as needed. It runs on view creation and on each reward event. Female users use the female
     * rules and everyone else uses the others rules. Video and survey need credits strictly below
     * the limit, so with limit 10 and 10 credits neither is shown.
     */
    private fun refreshOffers() {
        // put default value first
        binding.layoutFreeOptions.visibility = View.GONE
        binding.tvFreeCoins.visibility = View.GONE
        val user = SessionManager.getInstance().getCurrentUser()
        if (user == null || user.getConfig().getCreditRules() == null) {
            return
        }
        val limits =
            if (user.isFemale()) user.getConfig().getCreditRules().getFemale()
            else user.getConfig().getCreditRules().getOthers()

        // the free coin offers are only shown below the credit limit
        if (user.getCredits() < limits.getLimit()) {
            // Optional choice: watch a reward video for coins
            showWatchVideoOffer()

            // Optional choice: do a reward survey
            showSurveyOffer()
        }

        // the say hi offer does not depend on the limit
        showSayHiOffer()
    }

    private fun showWatchVideoOffer() {
        val user: User? = SessionManager.getInstance().getCurrentUser()
        // Because && binds tighter than ||, the button hides when there is no user, when reward
        // video is off, or when say-hi by ad is on and cause is "say_hi", in which case
        // showSayHiOffer takes its place.
        if (user == null || !user.isRewardVideoEnabled() || user.isSayHiByAdEnabled() && "say_hi" == cause) {
            binding.btnWatchVideo.visibility = View.GONE
            return
        }

        val activity = requireActivity()
        // Preloading before the button appears gives the ad time to be ready by the time it is
        // clicked.
        AdManager.preload(activity)
        binding.layoutFreeOptions.visibility = View.VISIBLE
        binding.tvFreeCoins.visibility = View.VISIBLE
        binding.btnWatchVideo.visibility = View.VISIBLE
        // The coin amount shown comes from the session, not from the user's credit rules.
        binding.tvVideoCoins.text = SessionManager.getInstance().getRewardVideoCredits().toString()
        binding.btnWatchVideo.setOnClickListener(optionClickListener)
    }

    private fun showSurveyOffer() {
        val user = SessionManager.getInstance().getCurrentUser()
        if (user == null || !user.isRewardSurveyEnabled()) {
            binding.btnSurvey.visibility = View.GONE
        } else {
            binding.layoutFreeOptions.visibility = View.VISIBLE
            binding.tvFreeCoins.visibility = View.VISIBLE
            binding.btnSurvey.visibility = View.VISIBLE
            binding.btnSurvey.setOnClickListener(optionClickListener)
        }
    }

    private fun showSayHiOffer() {
        val user = SessionManager.getInstance().getCurrentUser()
        // Shown only for cause "say_hi"; unlike the other two offers, it leaves tvFreeCoins
        // hidden.
        if (user == null || !user.isSayHiByAdEnabled() || "say_hi" != cause) {
            binding.btnSayHi.visibility = View.GONE
        } else {
            val activity = requireActivity()
            AdManager.preload(activity)

            binding.layoutFreeOptions.visibility = View.VISIBLE
            binding.btnSayHi.visibility = View.VISIBLE
            binding.btnSayHi.setOnClickListener(optionClickListener)
        }
    }

    /**
     * s is the resolved country code. Coin products for it are fetched and stored, and the ids of
     * the enabled ones plus their promotion ids are queried as in-app SKUs. For example, two
     * enabled products where one has a promotion id give three ids. An empty result builds nothing
     * and leaves the loading indicator visible.
     */
    private fun loadSkuDetails(s: String) {
        ApiClient.getInstance()
            .getCreditProducts(s, "coin")
            .flatMap { creditProducts: List<CreditProduct> ->
                this@OutOfCoinDialog.creditProducts = creditProducts

                // request the sku details of the enabled products
                val products: MutableList<String> =
                    ArrayList()
                for (creditProduct in creditProducts) {
                    if (!creditProduct.isEnabled()) continue
                    products.add(creditProduct.getProductId())
                    if (!TextUtils.isEmpty(creditProduct.getPromotionProductId())) {
                        products.add(creditProduct.getPromotionProductId())
                    }
                }
                this@OutOfCoinDialog.fetchSkuDetails(BillingClient.SkuType.INAPP, products)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@OutOfCoinDialog.lifecycle, Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe(
                { skuDetails: List<SkuDetails> ->
                    if (!skuDetails.isEmpty()) {
                        this@OutOfCoinDialog.skuDetailsList = skuDetails
                        this@OutOfCoinDialog.buildCoinPackages()
                    }
                }
            ) { error ->
                ViewUtils.showError(
                    this@OutOfCoinDialog.context,
                    error
                )
            }
    }

    /**
     * Maps the first SKU's currency to a country and saves both. If the mapping is empty, it falls
     * back to the user's country or "US". An empty or null list returns "US" without saving
     * anything. A non-empty mapped code is stored, so later loadCountryCode calls return it
     * directly.
     */
    private fun resolveCountryCode(skuDetails: List<SkuDetails>?): Single<String> {
        // default country code when no price is known
        var countryCode = "US"
        if (!CollectionUtils.isEmpty(skuDetails)) {
            val priceCurrencyCode = skuDetails!![0].priceCurrencyCode
            countryCode = ViewUtils.getCountryCodeFromCurrency(priceCurrencyCode)

            // remember the currency and the country it belongs to
            AppConfig.getInstance().saveCurrency(
                TwineApplication.getInstance(),
                priceCurrencyCode, countryCode
            )
            if (countryCode.isNotEmpty()) {
                AppConfig.getInstance().setCountryCode(activity, countryCode)
            } else if (SessionManager.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(
                    SessionManager.getInstance().getCurrentUser().getCountry_code()
                )
            ) {
                countryCode = SessionManager.getInstance().getCurrentUser().getCountry_code()
            } else {
                countryCode = "US"
            }
        }
        return Single.just(countryCode)
    }

    /**
     * Linear search returning the first SKU whose id matches; a null or empty id or list gives
     * null.
     */
    private fun findSkuDetails(
        productId: String?, skuDetailsList: List<SkuDetails>?
    ): SkuDetails? {
        if (productId.isNullOrEmpty() || skuDetailsList.isNullOrEmpty()) {
            return null
        }
        for (skuDetails in skuDetailsList) {
            if (skuDetails.sku == productId) {
                return skuDetails
            }
        }
        return null
    }

    /**
     * Resolves the country code used for the purchase prices of this session.
     * @return countryCode of user
     */
    private fun loadCountryCode(): Single<String> {
        // The user is read once when the Single is built, not when it runs. The chain tries the
        // saved code first, then the subscription SKU for the user's upgrade product, then the
        // same id as an in-app SKU.
        val user = SessionManager.getInstance().getCurrentUser()
        return Single.fromCallable {

            // 1. Get the saved country code
            AppConfig.getInstance().getCountryCode(activity)
        }.flatMap { appCountry: String ->
            if (appCountry.isEmpty()) {
                // With no upgrade product id the list is empty, and the same list is reused for
                // the in-app query in step 3.
                val subAndProductIds = if (user?.getUpgrade()?.getProductId() != null
                ) listOf(user.getUpgrade().getProductId())
                else emptyList()
                fetchSkuDetails(BillingClient.SkuType.SUBS, subAndProductIds)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { skuDetails: List<SkuDetails> ->
                        if (!CollectionUtils.isEmpty(skuDetails)) {

                            // 2. Get country code from subscription skuDetails
                            resolveCountryCode(skuDetails)
                        } else {

                            // 3. Get country code from in-app skuDetails
                            fetchSkuDetails(
                                BillingClient.SkuType.INAPP,
                                subAndProductIds
                            )
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap { inAppSkuDetails: List<SkuDetails> ->
                                    resolveCountryCode(inAppSkuDetails)
                                }
                        }
                    }
            } else {

                // 4. Just simple return the previous value
                Single.just(appCountry)
            }
        }
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends one completed-purchase event per purchased SKU found in skuDetailsList; SKUs this
     * dialog did not load are not tracked.
     */
    private fun trackPurchase(purchase: Purchase?) {
        if (purchase == null) {
            return
        }
        for (sku in purchase.skus) {
            val skuDetails = findSkuDetails(sku, skuDetailsList)
            if (skuDetails != null) {
                val attrs: MutableMap<String, String> =
                    HashMap()
                attrs["type"] = skuDetails.type
                AnalyticsTracker.trackPurchaseCompleted(
                    skuDetails.sku, "get_coin_dialog"
                )
            }
        }
    }

    /**
     * Shows the verifying overlay, fills a transaction with the purchase token and order id, and
     * enqueues it. The country is the saved config code, else the user's country code, else "US".
     * Nothing in this class waits for the job or hides the overlay.
     */
    fun verifyPurchase(
        type: String, package_name: String,
        product_id: String, product_token: String, transaction_id: String
    ) {
        LoadingOverlay.show(
            getString(R.string.tw_plus_wait_verify),
            R.drawable.tw_in_app_transaction_icon, null
        )
        val transaction = IapTransaction()
        transaction.setPackageName(package_name)
        transaction.setProductId(product_id)
        transaction.setOrderId(transaction_id)
        transaction.setProductType(type)
        transaction.setPurchaseToken(product_token)
        val country = if (!TextUtils.isEmpty(AppConfig.getInstance()
                .getCountryCode(activity))
        ) AppConfig.getInstance().getCountryCode(activity)
        else if (SessionManager.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(SessionManager.getInstance().getCurrentUser().getCountry_code())
        ) SessionManager.getInstance().getCurrentUser().getCountry_code() else "US"
        transaction.setCountryCode(country)
        IapProcessJob.enqueue(transaction)
    }

    /**
     * EventBus registration here is paired with unregistration in onDestroyView. A new billing
     * wrapper is created for each view, and onDismiss ends its connection.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.dialog_out_of_coin, container, false
        )

        // Register for reward events
        EventBus.getDefault().register(this)
        binding.btnCancel.setOnClickListener(optionClickListener)

        // Set up the billing client
        billingManager = BillingClientWrapper(activity?.application, billingListener)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // A missing key yields an empty cause, which matches none of the cause checks.
        cause = args?.getString("cause", "")
        // On restore, the dialog re-adds itself to DialogManager; onDismiss removes it again.
        if (savedInstanceState != null) {
            val dialogManager = DialogManager.getInstance()
            dialogManager.add(this, false)
        }
    }

    /**
     * Back presses and outside touches are ignored, so only the cancel button, a finished ad or a
     * verified purchase closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val dialog: Dialog = object : Dialog(activity, R.style.OutOfCoinsDialogStyle) {
            override fun onBackPressed() {
                // do nothing here, the dialog stays modal
            }
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Releases everything tied to the view: the composite disposable, the survey helper and the
     * event bus registration.
     */
    override fun onDestroyView() {
        disposables.dispose()
        rewardHelper.release()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Ending the connection and nulling the field makes billing callbacks still in flight return
     * early.
     */
    override fun onDismiss(dialog: DialogInterface) {
        DialogManager.getInstance().remove(this)
        if (billingManager != null) {
            billingManager!!.endConnection()
        }
        billingManager = null
        super.onDismiss(dialog)
    }

    /**
     * Delivered on the main thread because refreshOffers changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardVideoEvent?) {
        refreshOffers()
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume with the same listener; the helper is released only in
        // onDestroyView.
        rewardHelper.register(activity, rewardSurveyListener)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Tracking open screen
        AnalyticsTracker.logScreenView("ooc_popup")
        // The opening is tracked once per view creation; free offers are shown at once, while coin
        // packages wait for the billing client.
        AnalyticsTracker.trackOutOfCoinAction("get coins", cause)
        refreshOffers()
    }

    companion object {
        @JvmStatic
        fun newInstance(cause: String): OutOfCoinDialog {
            val dialog = OutOfCoinDialog()

            val args = Bundle()
            args.putString("cause", cause)
            dialog.arguments = args
            return dialog
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardSurveyEvent?) {
        refreshOffers()
    }
}
