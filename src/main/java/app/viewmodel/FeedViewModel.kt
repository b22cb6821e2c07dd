/*
 * Backs a fans screen: it loads the session user's fans page by page through ApiClient, keeps them
 * in FeedManager's shared list, and republishes that list through feedUsers. It also unlocks fans
 * either one at a time or for a period paid in credits. Each request is an Rx chain that sets a
 * flag on subscribe and clears it when the chain ends, and its disposable is collected for
 * onCleared. The session user is re-read from SessionManager on each call, changed after server
 * responses and saved back. EventBus handlers registered in init keep credits, power-account state
 * and the list in step, and updateUnlockState recomputes unlockEnabled after each change.
 */
package app.viewmodel

import android.app.Application
import android.text.TextUtils
import android.util.SparseIntArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.util.CollectionUtils
import com.mingle.twine.models.DiscountReward
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.SpendCreditRule
import com.mingle.twine.models.User
import com.mingle.twine.models.eventbus.MyFanMatchedEvent
import com.mingle.twine.models.eventbus.MyFanStatusChangedEvent
import com.mingle.twine.models.eventbus.MyFanUnlockedEvent
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent
import com.mingle.twine.models.eventbus.MyFansUnlockedEvent
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent
import com.mingle.twine.models.eventbus.ReceivedRewindEvent
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent
import com.mingle.twine.models.eventbus.UserReloadedEvent
import com.mingle.twine.models.response.FeedUserResponse
import com.mingle.twine.net.jobs.SyncUserJob
import analytics.AnalyticsTracker
import scheduling.BackgroundSchedulers
import mainthread.UiSchedulers as MainThreadSchedulers
import app.helpers.ErrorLogger
import session.SessionManager
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import org.greenrobot.eventbus.ThreadMode
import app.user.ApiClient
import events.EventBusHelper
import org.greenrobot.eventbus.Subscribe as EventHandler
import app.common.LoadResult
import app.util.FeedManager
import app.util.SingleLiveEvent
import java.util.ArrayList
import java.util.Locale

class FeedViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the credit balance as text, refreshed from the session user in init and by the credits
     * and unlock event handlers.
     */
    private val credits = MutableLiveData<String>()
    private val reloadEvent = SingleLiveEvent<Boolean>()
    private val fansLoading = MutableLiveData(false)
    /**
     * Despite its name, loadFans sets this to true while a next-page request is running and back
     * to false when it ends, and refuses to start unless it is exactly false.
     */
    private val canLoadFans = MutableLiveData(false)
    private val refreshEvent = SingleLiveEvent<Boolean>()
    private val unlockEnabled = MutableLiveData<Boolean>()
    private val powerAccountActive = MutableLiveData<Boolean>()
    /**
     * True from subscribe until the unlock request succeeds or fails, so it tracks an unlock in
     * progress rather than its outcome.
     */
    private val unlockSuccess = MutableLiveData<Boolean>()
    private val spendBlocked = SingleLiveEvent<Boolean>()
    private val emptyState = MutableLiveData<Boolean>()
    private val powerChecking = MutableLiveData<Boolean>()
    private val unlockError = MutableLiveData<LoadResult<String?, Throwable?>>()
    private val unlockResult = MutableLiveData<LoadResult<Boolean, Throwable?>>()
    private val feedUsers = MutableLiveData<List<FeedUser>>()
    /**
     * Read once at construction from the session user, so a discount granted later is not seen
     * until a new view model is created; the unlock price check and showSpendMessage both depend
     * on it.
     */
    private val discount: DiscountReward? = currentUser()?.getDiscountRewards("my_fans")?.firstOrNull()
    private val disposables = DisposableBag()
    // cursor of the next page of fans, empty when there is none
    private var nextCursor: String? = null

    init {
        // Must happen before any event can be delivered; it is paired with the guarded unregister
        // in onCleared.
        EventBusHelper.getDefault().register(this)
        credits.setValue(currentUser()?.credits.toString())
        powerAccountActive.setValue(currentUser()?.isPowerAccount)
    }

    /**
     * Does nothing when there is no session user; the user object captured here is the one updated
     * and saved when the response arrives.
     */
    fun unlockFan(userId: Int) {
        val currentUser = currentUser() ?: return
        val subscription = ApiClient.getInstance().unlockFan(userId)
                .doOnSubscribe { unlockSuccess.setValue(true) }
                .doOnEvent { _, _ -> unlockSuccess.setValue(false) }
                .subscribe({ unlockFan ->
                    FeedManager.getInstance().myFans
                            ?.firstOrNull { it.id == userId }
                            ?.setUnlocked(true)
                    currentUser.setNewFansCount(unlockFan.newFansCount)
                    currentUser.setFanUnlocks(unlockFan.fanUnlocks)
                    SessionManager.getInstance().saveUser(currentUser)

                    // Runs after the session save so hasPendingFans reads the new fan-unlock data.
                    updateUnlockState()

                    EventBusHelper.getDefault().post(MyFanUnlockedEvent(userId))
                    EventBusHelper.getDefault().post(MyFansCountUpdatedEvent())
                    unlockResult.setValue(LoadResult(true, null))
                }) { e ->
                    unlockResult.setValue(LoadResult(false, e))
                }
        disposables.add(subscription)
    }

    /**
     * The balance and the price are both scaled by 100 so the discount can be applied in integers:
     * with 50 credits, a 60-credit item and a 20% discount, 5000 is compared with 60*80 = 4800 and
     * the unlock proceeds, while without a discount 6000 exceeds 5000 and spendBlocked fires.
     */
    fun unlockWithCredits(item: SpendCreditRule, duration: String) {
        val user = currentUser() ?: return
        val discountValue = discount?.let { 100 - it.discountPercent } ?: 100
        val credits = user.credits * 100
        val price = item.credits * discountValue
        if (credits < price) {
            spendBlocked.setValue(true)
            return
        }
        val subscription = ApiClient.getInstance()
                .unlockMyFans(user.id, item.days)
                .doOnSubscribe { unlockSuccess.setValue(true) }
                .doOnEvent { _, _ -> unlockSuccess.setValue(false) }
                .subscribe({ response ->
                    showSpendMessage(item, "coin")
                    // An empty or missing expiry counts as no unlock, so nothing local changes;
                    // only the analytics call above has run.
                    if (!TextUtils.isEmpty(response.unlockExpiry)) {
                        // On success the duration text is carried in the result's data field, and
                        // on failure a null data field is paired with the error.
                        unlockError.setValue(LoadResult(duration, null))
                        // Turned off before updateUnlockState so unlockEnabled ends up false.
                        powerChecking.setValue(false)

                        updateUnlockState()

                        refreshFansCount(user)
                        // Deducts item.credits, not the discounted figure used in the check above.
                        user.setCredits(user.credits - item.credits)
                        user.setMyFansUnlockExpiry(response.unlockExpiry)
                        SessionManager.getInstance().saveUser(user)
                        EventBusHelper.getDefault().post(MyFansUnlockedEvent())
                        SyncUserJob.schedule()
                    }
                }) { e ->
                    unlockError.setValue(LoadResult(null, e))
                }
        disposables.add(subscription)
    }

    fun loadFansIfEmpty() {
        // True for both a null and an empty value, so the first call, or a call after an empty
        // result, forces a fresh load.
        if (CollectionUtils.isEmpty(feedUsers.value)) {
            loadFansFresh(true)
        }
    }

    fun refreshFansIfNeeded() {
        val currentUser = currentUser() ?: return
        // Skips only the case of a power account whose fans are still locked, the same case
        // loadFansFresh treats as the power screen.
        if (currentUser.isMyFansUnlocked || !currentUser.isPowerAccount) {
            refreshFansCount(currentUser)
        }
    }

    override fun onCleared() {
        disposables.dispose()
        // Guarded so that clearing still works if registration is missing.
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.getDefault().unregister(this)
        }
    }

    fun loadFans() {
        val user = currentUser() ?: return
        // Returns when a page request is running or there is no further page, so pagination needs
        // a non-empty cursor from loadFansFresh or a previous page.
        if (canLoadFans.value != false || nextCursor.isNullOrEmpty()) return
        AnalyticsTracker.logScreenView("fans")
        // Duplicates are removed before arranging, both on the io scheduler, and the results come
        // back to the main thread before any LiveData is set.
        val subscription = ApiClient.getInstance()
                .getMyFans(user.id, nextCursor)
                .doOnSubscribe { canLoadFans.setValue(true) }
                .observeOn(BackgroundSchedulers.io())
                .map { response -> removeDuplicateUsers(response) }
                .map { response -> arrangeFeedList(response) }
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnEvent { _, _ -> canLoadFans.setValue(false) }
                .subscribe({ response ->
                    nextCursor = response.pagination.nextCursor
                    if (!response.feeds.isEmpty()) {
                        FeedManager.getInstance().addMyFans(response.feeds)
                        feedUsers.setValue(FeedManager.getInstance().myFans)
                    } else {
                        // On an empty page the displayed list is republished only when it is
                        // shorter than FeedManager's, then refreshEvent tells the screen no more
                        // fans arrived.
                        if (feedUsers.value?.let { it.size < FeedManager.getInstance().myFans.size } == true) {
                            feedUsers.setValue(FeedManager.getInstance().myFans)
                        }
                        refreshEvent.setValue(true)
                    }

                    updateUnlockState()
                }) { e ->
                    ErrorLogger.log(e)
                }
        disposables.add(subscription)
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserReloadedEvent) {
        // Only signals the screen; the view model reloads nothing itself.
        reloadEvent.setValue(true)
    }

    // replaces the local fan list with the first page from the server
    fun loadFansFresh(force: Boolean = false) {
        val currentUser = currentUser()
        // Without force, any existing value, including an empty list, blocks the load, so
        // reloadFans does nothing once a first load has finished.
        if (currentUser == null || !force && feedUsers.value != null) {
            return
        }
        AnalyticsTracker.logScreenView("fans")

        // clear the cursor to start from the first page
        nextCursor = null
        val subscription = ApiClient.getInstance()
                .getMyFans(currentUser.id, nextCursor)
                .doOnSubscribe {
                    fansLoading.setValue(true)
                    emptyState.setValue(false)
                }
                .observeOn(BackgroundSchedulers.io())
                .map { response -> arrangeFeedList(response) }
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnEvent { _, _ -> fansLoading.setValue(false) }
                .subscribe({ response ->
                    if (!response.feeds.isEmpty()) {
                        // The cursor is kept only when the first page has fans; after an empty
                        // page it stays null and loadFans will not paginate.
                        nextCursor = response.pagination.nextCursor
                        // True for a power account whose fans are not yet unlocked; in that case
                        // the new-fans count is left as it is.
                        val isPowerScreen = !currentUser.isMyFansUnlocked && currentUser.isPowerAccount
                        powerChecking.setValue(isPowerScreen)

                        if (!isPowerScreen) {
                            refreshFansCount(currentUser)
                        }
                        val myFans = response.feeds
                        // Replaces the shared list before republishing, so removeDuplicateUsers
                        // and arrangeFeedList on later pages compare against this page.
                        FeedManager.getInstance().setMyFans(myFans)
                        feedUsers.setValue(FeedManager.getInstance().myFans)
                    } else {
                        feedUsers.setValue(emptyList())
                    }

                    val myFans = FeedManager.getInstance().myFans
                    // Derived from FeedManager's list rather than from the response, so it
                    // reflects whatever that shared list holds.
                    emptyState.setValue(myFans.isNullOrEmpty())
                    updateUnlockState()
                }) { e ->
                    ErrorLogger.log(e)
                }
        disposables.add(subscription)
    }

    fun reloadFans() {
        loadFansFresh()
    }

    fun showSpendMessage(rule: SpendCreditRule?, value: String) {
        if (rule != null) {
            // With 7 days and a 20% discount the label is "7day20off"; without a discount it is
            // "7day". The value argument is logged only when no rule is given.
            val discountValue = if (discount != null) discount.discountPercent.toString() + "off" else ""
            val duration = String.format(Locale.getDefault(),
                    "%dday%s",
                    rule.days,
                    discountValue)
            AnalyticsTracker.logSpendCredits(duration)
        } else {
            AnalyticsTracker.logSpendCredits(value)
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserCreditsUpdatedEvent) {
        val user = currentUser()
        if (user != null) {
            credits.setValue(user.credits.toString())
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PowerAccountUpdatedEvent) {
        val user = currentUser()
        if (user != null) {
            powerAccountActive.setValue(user.isPowerAccount)
            // Only updated while already true, so this handler can turn the power screen off but
            // never on.
            if (powerChecking.value == true) {
                powerChecking.setValue(!user.isMyFansUnlocked && user.isPowerAccount)
            }

            // Republishes the list so the screen redraws its items for the new account state.
            feedUsers.setValue(FeedManager.getInstance().myFans)
            updateUnlockState()
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFansUnlockedEvent?) {
        val user = currentUser()
        if (user != null) {
            credits.setValue(user.credits.toString())
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFanMatchedEvent) {
        feedUsers.setValue(FeedManager.getInstance().myFans)
        refreshEmptyState()
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyFanStatusChangedEvent) {
        feedUsers.setValue(FeedManager.getInstance().myFans)
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveFeedUserEvent) {
        // The list and empty state are republished only when FeedManager reports that a fan was
        // actually removed.
        if (FeedManager.getInstance().removeMyFan(event.userId)) {
            feedUsers.setValue(FeedManager.getInstance().myFans)
            refreshEmptyState()
        }
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReceivedRewindEvent) {
        if (FeedManager.getInstance().removeMyFan(event.userId)) {
            feedUsers.setValue(FeedManager.getInstance().myFans)
            refreshEmptyState()
        }
    }

    private fun arrangeFeedList(response: FeedUserResponse): FeedUserResponse {
        if (!response.feeds.isEmpty()) {
            // Ordering is delegated to FeedUser.arrangeFeeds, which also receives the current
            // local list.
            val users = FeedUser.arrangeFeeds(response.feeds, FeedManager.getInstance().myFans)
            response.feeds = users
        }
        return response
    }

    // drops users that are already in the local fan list
    private fun removeDuplicateUsers(response: FeedUserResponse): FeedUserResponse {
        if (!response.feeds.isEmpty()) {
            val myUsers = FeedManager.getInstance().myFans
            val responses = ArrayList<FeedUser>(response.feeds.size + 1)
            // Used as an id set: each local id is stored with value 0, and the lookup default of
            // -1 means absent. For local ids {3, 7} and a page {7, 9}, only 9 is kept.
            val existList = SparseIntArray(myUsers.size + 1)
            for (u in myUsers) {
                existList.put(u.id, 0)
            }
            for (u in response.feeds) {
                val index = existList.get(u.id, -1)
                if (index == -1) {
                    responses.add(u)
                }
            }
            // The feeds field is replaced only when something was dropped; otherwise the original
            // list stays.
            if (responses.size != response.feeds.size)
                response.feeds = responses
        }
        return response
    }

    private fun updateUnlockState() {
        // Unlocking is offered only on the power screen: with pending fans it is enabled while at
        // least one displayed fan is still locked, and without pending fans it is always enabled.
        if (powerChecking.value == true) {
            if (hasPendingFans()) {
                var enableUnlock = false
                for (feedUser in feedUsers.value ?: emptyList()) {
                    if (!feedUser.isUnlocked) {
                        enableUnlock = true
                        break
                    }
                }
                unlockEnabled.setValue(enableUnlock)
            } else {
                unlockEnabled.setValue(true)
            }
        } else {
            unlockEnabled.setValue(false)
        }
    }

    private fun refreshEmptyState() {
        val myFans = FeedManager.getInstance().myFans
        emptyState.setValue(myFans.isNullOrEmpty())
        if (emptyState.value == true) {
            // An empty list leaves the power screen, which makes the following updateUnlockState
            // disable unlocking.
            powerChecking.setValue(false)
        }
        updateUnlockState()
    }

    private fun refreshFansCount(user: User) {
        // With new fans the server count is reset first and the count event is posted only after
        // that succeeds; with none the event is posted at once.
        if (user.newFansCount > 0) {
            val subscription = ApiClient.getInstance()
                    .resetNewFansCount(user.id)
                    .subscribe({ resetFanCount(user) }) { throwable -> ErrorLogger.log(throwable) }
            disposables.add(subscription)
        } else {
            EventBusHelper.getDefault().post(MyFansCountUpdatedEvent())
        }
    }

    private fun resetFanCount(user: User) {
        // Mirrors the server reset locally and saves it, so the session user matches before
        // listeners react to the event.
        user.setNewFansCount(0)
        SessionManager.getInstance().saveUser(user)
        EventBusHelper.getDefault().post(MyFansCountUpdatedEvent())
    }

    fun hasNextCursor(): Boolean {
        return !nextCursor.isNullOrEmpty()
    }

    fun hasPremium(): Boolean {
        return currentUser()?.isPremium == true
    }

    /**
     * These getters return the mutable holders themselves, so callers can also set values on them.
     */
    fun getUnlockEnabled(): MutableLiveData<Boolean> {
        return unlockEnabled
    }

    fun getFeedUsers(): MutableLiveData<List<FeedUser>> {
        return feedUsers
    }

    fun getDiscount(): DiscountReward? {
        return discount
    }

    fun getPowerAccountActive(): MutableLiveData<Boolean> {
        return powerAccountActive
    }

    fun getEmptyState(): MutableLiveData<Boolean> {
        return emptyState
    }

    fun getUnlockSuccess(): MutableLiveData<Boolean> {
        return unlockSuccess
    }

    fun getSpendBlocked(): SingleLiveEvent<Boolean> {
        return spendBlocked
    }

    /**
     * Null when there is no session user or any link in the settings chain is missing.
     */
    fun getSpendCreditRules(): ArrayList<SpendCreditRule>? {
        val user = currentUser()
        val settings = user?.channelSettings
        val rules = settings?.spendCreditRules
        return rules?.rules
    }

    fun getUnlockResult(): MutableLiveData<LoadResult<Boolean, Throwable?>> {
        return unlockResult
    }

    fun getUnlockError(): MutableLiveData<LoadResult<String?, Throwable?>> {
        return unlockError
    }

    fun getCredits(): MutableLiveData<String> {
        return credits
    }

    fun getReloadEvent(): SingleLiveEvent<Boolean> {
        return reloadEvent
    }

    fun getCanLoadFans(): MutableLiveData<Boolean> {
        return canLoadFans
    }

    fun getPowerChecking(): MutableLiveData<Boolean> {
        return powerChecking
    }

    fun getRefreshEvent(): SingleLiveEvent<Boolean> {
        return refreshEvent
    }

    fun getFansLoading(): MutableLiveData<Boolean> {
        return fansLoading
    }

    fun hasPendingFans(): Boolean {
        return currentUser()?.hasPendingFans() == true
    }

    fun hasFanCreditsOnly(): Boolean {
        return currentUser()?.hasFanCreditsOnly() == true
    }

    private fun currentUser(): User? {
        // Read fresh on every call, so each method sees the latest session user.
        return SessionManager.getInstance().currentUser
    }
}
