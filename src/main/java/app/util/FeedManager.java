/*
 * Holds the app's shared in-memory state for the feeds, reached through getInstance: five FeedUser
 * lists (feed, viewed me, fans, people liked, who online), ice-break messages, a notification
 * counter mirrored to LiveData and AppConfig, the random reward status, session step flags and the
 * billing client. Network and database work runs in RxJava chains tied to the process lifecycle
 * through AutoDispose. Their results come back to setters that replace or refill these fields and
 * then publish, through a LiveData for the feed and the counter or through EventBusHelper events
 * for the other lists. Changes to one user, such as new or online status, a match or a block, are
 * applied to every list by id. Photo and video uploads, Branch invite and password links, and
 * inbox user creation with a bounded retry also start here, and report back through the same
 * events and the shared main-thread Handler.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.user.ApiClient;
import app.helpers.CompareUtils;
import app.helpers.ErrorLogger;
import helpers.FileUtils;
import app.storage.DataAccess;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.innovate.SingaporeSocial.R;
import com.mingle.global.model.response.ActionTokenSettingResponse;
import com.mingle.inbox.model.eventbus.net.InboxBaseEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.CreditRule;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.PhotoSetting;
import com.mingle.twine.models.RandomRewardStatus;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.TwineSession;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.VerifyPhotoSize;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;
import com.mingle.twine.models.eventbus.DiscountRandomRewardUpdateEvent;
import com.mingle.twine.models.eventbus.MyFanStatusChangedEvent;
import com.mingle.twine.models.eventbus.OpenMeetEvent;
import com.mingle.twine.models.eventbus.OpenWhoOnlineEvent;
import com.mingle.twine.models.eventbus.OpenWhoViewedMe;
import com.mingle.twine.models.eventbus.MyFansUpdatedEvent;
import com.mingle.twine.models.eventbus.PeopleILikedStatusChangedEvent;
import com.mingle.twine.models.eventbus.ResetAfterAddMediaEvent;
import com.mingle.twine.models.eventbus.ViewedMeStatusChangedEvent;
import com.mingle.twine.models.eventbus.WhoOnlineStatusChangedEvent;
import com.mingle.twine.models.requests.UploadMedia;
import com.mingle.twine.models.response.FeedUserResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.amazons3.S3PhotoResponse;
import com.mingle.twine.models.response.amazons3.S3VideoResponse;

import billing.BillingClientWrapper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.reactivex.Single;
import io.reactivex.Maybe;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import mainthread.UiSchedulers;
import app.core.AppConfig;
import preferences.LocalPreferences;
import session.SessionManager;
import reporting.ErrorReporter;
import rx.RxTransformers;
import scheduling.BackgroundSchedulers;
import events.EventBusHelper;
import tokens.ActionTokenStorage;

/**
 * Process-wide holder of in-memory feed lists, notification counts, reward status and the billing
 * client. markUsersNew and updateFeedUserStatus change the lists on the main thread, as the other
 * changes to them do.
 */
public class FeedManager {
    /**
     * Read and written only through isDataLoaded and setDataLoaded. Nothing in this class reads
     * it.
     */
    private boolean dataLoaded;
    /**
     * Null until loadRandomRewardStatus finds stored JSON or a DiscountReward on the current user.
     * clearAllFeeds sets it back to null. While it is null, markRandomRewardClaimed and
     * markRandomRewardShown do nothing.
     */
    private RandomRewardStatus randomRewardStatus;
    /**
     * Typed as List so setWhoOnlineUsers can keep the caller's own list object. addWhoOnlineUsers
     * later appends into that same object, so the list passed in must support removal through its
     * iterator and addAll.
     */
    private List<FeedUser> whoOnlineUsers = new ArrayList<>();

    /**
     * setViewedMe replaces this with whatever it is given, null included. clearViewedMe puts a new
     * list back when it is null. The removal and marking loops check for empty before they
     * iterate.
     */
    private ArrayList<FeedUser> viewedMeUsers = new ArrayList<>();

    /**
     * Replaced by setMyFans and by non-empty fetch results. addMyFans appends to the current
     * object. Each of these posts MyFansUpdatedEvent; removeMyFan posts nothing.
     */
    private ArrayList<FeedUser> myFans = new ArrayList<>();

    /**
     * addPeopleILiked skips users already present, as judged by FeedUser.equals. The other lists
     * accept duplicates.
     */
    private ArrayList<FeedUser> peopleILikedUsers = new ArrayList<>();

    /**
     * Final, so it is only ever cleared and refilled in place. Subscribers get
     * Collections.unmodifiableList views of this very list, not copies, so later edits here are
     * visible through any view they still hold.
     */
    private final List<FeedUser> feedUsers = new ArrayList<>();

    /**
     * Holds one of three values: a view of feedUsers, an empty list when a fetch returned nothing,
     * or null when fetchFeedUsers fails with showLoading set.
     */
    private final MutableLiveData<List<FeedUser>> feedUsersLiveData = new MutableLiveData<>();

    /**
     * Filled by fetchIceBreakMessages. Once it holds any message, later fetch calls skip the
     * request.
     */
    private final List<IceBreakMessage> iceBreakMessages = new ArrayList<>();

    private OnBoarding onBoarding;

    /**
     * Starts true in each process. Only setShowTutorial changes it, and nothing here persists it.
     */
    private boolean showTutorial = true;

    /**
     * All three step flags start false. The markSessionStep methods only ever set them to true,
     * and the state lasts for the process only.
     */
    private final TwineSession session = new TwineSession(false, false, false, false);

    /**
     * Atomic, so increments, decrements and the Rx callbacks that overwrite the count each work on
     * one consistent value. Every change is also posted to notificationCountLiveData.
     */
    private final AtomicLong notificationCount = new AtomicLong();

    private final MutableLiveData<Long> notificationCountLiveData = new MutableLiveData<>();

    /**
     * Carries no data. notifyRefresh fires it with null, so observers react to the event itself,
     * not to a value.
     */
    private final SingleLiveEvent<Void> refreshLiveData = new SingleLiveEvent<>();

    /**
     * Empty until loadDeviceId copies the value from AppConfig.
     */
    private String deviceId = "";

    /**
     * Null until initBillingClient runs, and again after releaseBillingClient. consumePurchase and
     * resumeBilling do nothing while it is null or not ready.
     */
    private BillingClientWrapper billingClient;

    /**
     * Bound to the main looper. It carries upload error dialogs, the 500 ms inbox retries and the
     * inbox success event. cancelPendingCallbacks empties everything still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and class
     * initialisation keeps that creation thread-safe.
     */
    public static FeedManager getInstance() {
        return FeedManager.SingletonHolder.INSTANCE;
    }

    public boolean isShowTutorial() {
        return showTutorial;
    }

    public void setShowTutorial(boolean showTutorial) {
        this.showTutorial = showTutorial;
    }

    public void setOnBoarding(OnBoarding onBoarding) {
        this.onBoarding = onBoarding;
    }

    public OnBoarding getOnBoarding() {
        return onBoarding;
    }

    public BillingClientWrapper getBillingClient() {
        return billingClient;
    }

    /**
     * With no current user, or a user without a PhotoSetting, a fresh fallback is built on every
     * call from 800, 800 and a VerifyPhotoSize of 300, 300. prepareAndUploadPhoto reads its width
     * and height for resizing.
     */
    public PhotoSetting getPhotoSetting() {
        PhotoSetting photoSetting = null;
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.getPhotoSetting() != null) {
            photoSetting = user.getPhotoSetting();
        } else {
            photoSetting = new PhotoSetting(800, 800, new VerifyPhotoSize(300, 300));
        }
        return photoSetting;
    }

    public ArrayList<FeedUser> getMyFans() {
        return this.myFans;
    }

    /**
     * Keeps the caller's list object itself, so later clears and removals here change the caller's
     * list too. Null is accepted, and clearViewedMe replaces a null with a new list.
     */
    public void setViewedMe(ArrayList<FeedUser> viewedMeUsers) {
        this.viewedMeUsers = viewedMeUsers;
    }

    /**
     * The time is read inside the action, so it records the moment the background work runs rather
     * than the moment of the call. The caller gets nothing back to wait on.
     */
    public void saveLastActiveTimeAsync(Context context) {
        io.reactivex.Completable.fromAction(() -> LocalPreferences.getInstance().saveLastActiveTime(context, System.currentTimeMillis()))
                .compose(RxTransformers.backgroundToMain())
                .subscribe();
    }

    /**
     * Clears in place instead of replacing the field, so a list handed in through setViewedMe is
     * emptied as well.
     */
    public void clearViewedMe() {
        if (this.viewedMeUsers == null) {
            this.viewedMeUsers = new ArrayList<>();

        }
        this.viewedMeUsers.clear();
    }

    public ArrayList<FeedUser> getViewedMe() {
        return this.viewedMeUsers;
    }

    /**
     * Appends in the given order without checking for users already present. A null argument is
     * ignored.
     */
    public void addViewedMe(ArrayList<FeedUser> users) {
        if (users != null) {

            viewedMeUsers.addAll(users);
        }
    }

    /**
     * Chooses the primary or the secondary rule through user.usesPrimaryCreditRule and returns
     * that rule's cost amount. A missing user, settings, rules, rule or cost each ends at return
     * 0.
     */
    public int getCreditCost() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.getSettings() != null) {
            if (user.getSettings().getCreditRules() != null) {
                CreditRule creditRule = null;
                if (user.usesPrimaryCreditRule()) {
                    creditRule = user.getSettings().getCreditRules().getPrimaryRule();
                } else {
                    creditRule = user.getSettings().getCreditRules().getSecondaryRule();
                }
                if (creditRule != null && creditRule.getCost() != null) {
                    return creditRule.getCost().getAmount();
                }
            }
        }
        return 0;
    }

    /**
     * Like isPlusUser and isVerifiedUser below, this gives false when there is no current user or
     * the user has no settings.
     */
    public boolean isPremiumUser() {
        User user = SessionManager.getInstance().getCurrentUser();
        return user != null && user.getSettings() != null && user.getSettings().isPremium();
    }

    public boolean isPlusUser() {
        User user = SessionManager.getInstance().getCurrentUser();
        return user != null && user.getSettings() != null && user.getSettings().isPlus();
    }

    public boolean isVerifiedUser() {
        User user = SessionManager.getInstance().getCurrentUser();
        return user != null && user.getSettings() != null && user.getSettings().isVerified();
    }

    /**
     * Picks the rule the same way getCreditCost does, but compares the balance with
     * getRequiredCredits instead of the cost. With 5 required, 5 credits pass and 4 fail. No user,
     * settings, rules or rule gives false.
     */
    public boolean hasEnoughCredits() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.getSettings() != null && user.getSettings().getCreditRules() != null) {
            CreditRule creditRule = null;
            if (user.usesPrimaryCreditRule()) {
                creditRule = user.getSettings().getCreditRules().getPrimaryRule();
            } else {
                creditRule = user.getSettings().getCreditRules().getSecondaryRule();
            }
            return creditRule != null && user.getCredits() >= creditRule.getRequiredCredits();
        }
        return false;
    }

    /**
     * Null when nobody is logged in or the user carries no campaign.
     */
    public SaleEventCampaign getSaleEventCampaign() {
        User user = SessionManager.getInstance().getCurrentUser();

        if (user != null) {
            return user.getSaleEventCampaign();
        }

        return null;
    }

    /**
     * Also false when there is no campaign at all.
     */
    public boolean isSaleActive() {
        final SaleEventCampaign eventCampaign = getSaleEventCampaign();
        return eventCampaign != null && eventCampaign.isActive();
    }

    // Meet special cards the user closed, for this run of the app
    private boolean rewardVideoCardDismissed, saleEventCardDismissed, upgradeCardDismissed;

    /** Coins a rewarded video earns, from the user's config; 0 without one. */
    public int getRewardVideoCoins() {
        User user = SessionManager.getInstance().getCurrentUser();
        return user != null && user.getConfig() != null ? user.getConfig().getRewardVideoCredits() : 0;
    }

    /** One rewarded video a day: reached once the last one was watched today. */
    public boolean isRewardVideoLimitReached() {
        User user = SessionManager.getInstance().getCurrentUser();
        // The stored string is parsed with a pattern that includes a zone offset. A missing user,
        // a missing value or a null parse result all count as not reached.
        java.util.Date last = user == null ? null : dates.DateFormatter.parse(user.getLastRewardVideoAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        if (last == null) return false;
        // Compares year and day of year in the device's default time zone. A video watched at
        // 23:50 and a check at 00:10 the next day therefore count as different days, and the limit
        // is already lifted.
        Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
        then.setTime(last);
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * These three dismissal flags live only in memory. They reset with the process, and
     * clearAllFeeds leaves them as they are.
     */
    public boolean isRewardVideoCardDismissed() {
        return rewardVideoCardDismissed;
    }

    public void setRewardVideoCardDismissed(boolean dismissed) {
        rewardVideoCardDismissed = dismissed;
    }

    public boolean isSaleEventCardDismissed() {
        return saleEventCardDismissed;
    }

    public void setSaleEventCardDismissed(boolean dismissed) {
        saleEventCardDismissed = dismissed;
    }

    public boolean isUpgradeCardDismissed() {
        return upgradeCardDismissed;
    }

    public void setUpgradeCardDismissed(boolean dismissed) {
        upgradeCardDismissed = dismissed;
    }

    /** The sale popup is for free users only. */
    public boolean isSaleEventPopupEnabled() {
        User user = SessionManager.getInstance().getCurrentUser();
        // Only isFreeUser decides. Whether a sale is running is not checked here; callers combine
        // this with isSaleActive or getSaleEventCampaign.
        return user != null && user.isFreeUser();
    }

    /** Whether this user has seen the popup of the running sale. */
    public boolean isSaleEventPopupShown(Context context, int userId) {
        // The flag lives in the sale_event_popup preferences under the user id, a colon and the
        // campaign title. User 42 with title Summer uses 42:Summer, so a campaign with a new title
        // shows the popup again. Keys never written read as false.
        SaleEventCampaign campaign = getSaleEventCampaign();
        return context.getSharedPreferences("sale_event_popup", Context.MODE_PRIVATE)
                .getBoolean(userId + ":" + (campaign != null ? campaign.getTitle() : ""), false);
    }

    /**
     * Writes the same key that isSaleEventPopupShown reads. apply saves to disk in the background,
     * while the in-memory preferences see the change at once.
     */
    public void setSaleEventPopupShown(Context context, int userId) {
        SaleEventCampaign campaign = getSaleEventCampaign();
        context.getSharedPreferences("sale_event_popup", Context.MODE_PRIVATE).edit()
                .putBoolean(userId + ":" + (campaign != null ? campaign.getTitle() : ""), true).apply();
    }

    /** The sale's offers are bought on the upgrade screen. */
    public void purchaseSaleEvent(android.app.Activity activity, int userId) {
        // Only opens the upgrade screen with the source tag sale_event_popup_buy. The purchase
        // itself happens there.
        activity.startActivity(com.mingle.twine.activities.poweraccount.PowerAccountActivity.newIntent(activity, "sale_event_popup_buy"));
    }

    public boolean hasBeenSnoozed(Context context, int discountId) {
        // A snooze holds only while its stored expiry is later than the current time. With the
        // expiry at 00:00:01 tomorrow, a check at 23:59 today is snoozed and one at 00:00:02 is
        // not.
        long snoozedExpiration = LocalPreferences.getInstance().getSnoozeExpiration(context, discountId);
        return snoozedExpiration > Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The snooze lasts until the start of tomorrow, stored per discountId.
     */
    public void setNotificationSnooze(Context context, int discountId) {
        // getTomorrowStart gives 00:00:01 of the next local day, and that moment becomes the
        // expiry for this discountId.
        Calendar tomorrow = getTomorrowStart();
        LocalPreferences.getInstance().saveSnoozeExpiration(context, discountId, tomorrow.getTimeInMillis());
    }

    /**
     * The count comes from one of two sources. While a sale is active or the user is not verified,
     * pending notifications are loaded and counted by countNotifications, which drops
     * who_viewed_me entries for unverified users. Otherwise the stored count is read from
     * DataAccess. Both paths save to AppConfig on the background thread and set the counter in
     * their subscriber.
     */
    public void refreshNotificationCount(Context context) {
        if (isSaleActive() || !isVerifiedUser()) {
            Single.fromCallable(DataAccess::getPendingNotificationsSync)
                .flatMap(notifications -> countNotificationsAsync(context, notifications))
                .compose(RxTransformers.backgroundToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                        .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setNotificationCount,
                           ErrorLogger::logWarning);
        } else {
            Single.fromCallable(() -> loadNotificationCount(context))
                .compose(RxTransformers.backgroundToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                        .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::updateNotificationCount,
                           ErrorLogger::logWarning);
        }
        // This runs right after the chains are started, before either has finished. Observers
        // therefore get the count last saved in AppConfig at once, and the chain's result replaces
        // it when it arrives.
        notificationCountLiveData.postValue(AppConfig.getInstance().getNotificationCount(context));
    }

    public void incrementNotificationCount(Context context) {
        // incrementAndGet returns the new value: a counter of 3 becomes 4, and 4 is both posted
        // and saved.
        long count = notificationCount.incrementAndGet();
        notificationCountLiveData.postValue(count);

        AppConfig.getInstance().saveNotificationCount(context, count);
    }

    public void decrementNotificationCount(Context context) {
        // There is no floor at zero: decrementing 0 gives -1, which is posted and saved like any
        // other value.
        long count = notificationCount.decrementAndGet();
        notificationCountLiveData.postValue(count);

        AppConfig.getInstance().saveNotificationCount(context, count);
    }

    /**
     * Wraps the count in its own Single so flatMap can chain it after the notification load,
     * inside the same background chain.
     */
    private static io.reactivex.SingleSource<Long> countNotificationsAsync(Context context, List<Notification> notifications) {
        return Single.fromCallable(() -> countNotifications(notifications, context));
    }

    /**
     * Same body as updateNotificationCount: both overwrite the counter and post it. The AppConfig
     * save has already happened in countNotifications or loadNotificationCount.
     */
    private void setNotificationCount(Long count) throws Exception {
        notificationCount.getAndSet(count);
        notificationCountLiveData.postValue(count);
    }

    private void updateNotificationCount(Long count) throws Exception {
        notificationCount.getAndSet(count);
        notificationCountLiveData.postValue(count);
    }

    /**
     * Uses setValue, so this must be called on the main thread, and observers see 0 before it
     * returns. The stored count is zeroed as well.
     */
    public void resetNotificationCount(Context context) {
        notificationCount.set(0L);
        notificationCountLiveData.setValue(0L);

        AppConfig.getInstance().saveNotificationCount(context, 0L);
    }

    public LiveData<Long> getNotificationCountLiveData() {
        return notificationCountLiveData;
    }

    /**
     * Stored JSON takes priority over the user's reward, so the claimed and shown flags survive
     * restarts. Only when nothing is stored is a new status built from user.getDiscountReward,
     * with both flags false, and saved. With neither a stored status nor a reward, the field is
     * left as it was.
     */
    public void loadRandomRewardStatus(Context context) {
        final String randomRewardStatusStr = AppConfig.getInstance().getRandomRewardStatus(context);

        if (TextUtils.isEmpty(randomRewardStatusStr)) {
            final User user = SessionManager.getInstance().getCurrentUser();
            final DiscountReward reward = user != null ? user.getDiscountReward() : null;
            if (reward != null) {
                randomRewardStatus = new RandomRewardStatus(reward, false, false);
                AppConfig.getInstance().saveRandomRewardStatus(context, new Gson().toJson(randomRewardStatus));
            }
        } else {
            randomRewardStatus = new Gson().fromJson(randomRewardStatusStr,
                                                     RandomRewardStatus.class);
        }
    }

    public RandomRewardStatus getRandomRewardStatus() {
        return randomRewardStatus;
    }

    /**
     * Saves and posts DiscountRandomRewardUpdateEvent only on the first claim. Later calls find
     * isClaimed true and do nothing.
     */
    public void markRandomRewardClaimed() {
        if (randomRewardStatus != null && !randomRewardStatus.isClaimed()) {
            randomRewardStatus.setClaimed(true);

            AppConfig.getInstance().saveRandomRewardStatus(TwineApplication.getInstance(), new Gson().toJson(randomRewardStatus));

            EventBusHelper.getDefault().post(new DiscountRandomRewardUpdateEvent());
        }
    }

    /**
     * The same first-time-only pattern as markRandomRewardClaimed, for the shown flag.
     */
    public void markRandomRewardShown() {
        if (randomRewardStatus != null && !randomRewardStatus.isShown()) {
            randomRewardStatus.setShown(true);

            AppConfig.getInstance().saveRandomRewardStatus(TwineApplication.getInstance(), new Gson().toJson(randomRewardStatus));

            EventBusHelper.getDefault().post(new DiscountRandomRewardUpdateEvent());
        }
    }

    public LiveData<List<FeedUser>> getFeedUsersLiveData() {
        return feedUsersLiveData;
    }

    /**
     * Adds one day first and then sets hour, minute and second. Called at 15:30 on the 9th, it
     * gives 00:00:01 on the 10th. Milliseconds are left as they were at the moment of the call,
     * and adding to DAY_OF_MONTH rolls over month and year ends.
     */
    private Calendar getTomorrowStart() {
        Calendar date = Calendar.getInstance();

        date.add(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 1);

        return date;
    }

    /**
     * Verified users keep every notification. Other users drop those whose info type is
     * who_viewed_me, in any letter case. For 5 pending notifications with 2 of that type, the
     * count is 5 when verified and 3 otherwise. The result is saved to AppConfig here, still on
     * the background thread.
     */
    private static Long countNotifications(List<Notification> notifications, Context context) throws Exception {
        List<Notification> showNotifications = new ArrayList<>();
        for (Notification notification : notifications) {
            // The method is static, so the verified check goes through getInstance and is read
            // again for each notification.
            if (getInstance().isVerifiedUser() || !
                    "who_viewed_me".equalsIgnoreCase(notification.getInfo().getType())) {
                showNotifications.add(notification);
            }
        }

        long count = showNotifications.size();
        AppConfig.getInstance().saveNotificationCount(context, count);
        return count;
    }

    /**
     * The count comes straight from DataAccess and is saved before returning, so AppConfig matches
     * what the subscriber sets.
     */
    private static Long loadNotificationCount(Context context) throws Exception {
        long count = DataAccess.getNotificationCountSync();
        AppConfig.getInstance().saveNotificationCount(context, count);
        return count;
    }

    /**
     * Empties the viewed-me, fans, ice-break and feed lists in place and drops the reward status.
     * The who-online and people-liked lists, the counter and the LiveData values stay as they are,
     * so observers keep the last published feed until the next publish.
     */
    public void clearAllFeeds() {
        if (this.viewedMeUsers != null) {
            this.viewedMeUsers.clear();
        }
        if (this.myFans != null) {
            this.myFans.clear();
        }

        this.iceBreakMessages.clear();
        this.feedUsers.clear();
        this.randomRewardStatus = null;
    }

    /**
     * Switches to the main thread, where the other list changes run. The caller gets no handle and
     * no result.
     */
    public void markUsersNewAsync(List<Integer> userIds) {
        io.reactivex.Completable.fromAction(() -> markUsersNew(userIds))
                   .subscribeOn(UiSchedulers.mainThread())
                   .subscribe();
    }

    /**
     * For each id, marks the first matching entry in every list as new. Only a match in feedUsers
     * republishes the feed LiveData, once per id. Three ids that are all in the feed post three
     * times, though LiveData may merge posts that land before the main thread handles them.
     */
    private void markUsersNew(List<Integer> userIds) throws Exception {
        for (int userId : userIds) {
            boolean updateLiveData = false;

            if (!CollectionUtils.isEmpty(this.viewedMeUsers)) {
                for (FeedUser feedUser : viewedMeUsers) {
                    // break stops at the first entry with this id, so later duplicates in the same
                    // list stay unmarked. The same holds in each loop below.
                    if (feedUser.getId() == userId) {
                        feedUser.setNew(true);
                        break;
                    }
                }
            }

            if (!CollectionUtils.isEmpty(this.myFans)) {
                for (FeedUser feedUser : this.myFans) {
                    if (feedUser.getId() == userId) {
                        feedUser.setNew(true);
                        break;
                    }
                }
            }

            if (!CollectionUtils.isEmpty(this.whoOnlineUsers)) {
                for (FeedUser feedUser : this.whoOnlineUsers) {
                    if (feedUser.getId() == userId) {
                        feedUser.setNew(true);
                        break;
                    }
                }
            }

            if (!CollectionUtils.isEmpty(this.peopleILikedUsers)) {
                for (FeedUser feedUser : this.peopleILikedUsers) {
                    if (feedUser.getId() == userId) {
                        feedUser.setNew(true);
                        break;
                    }
                }
            }

            if (!CollectionUtils.isEmpty(this.feedUsers)) {
                for (FeedUser feedUser : this.feedUsers) {
                    if (feedUser.getId() == userId) {
                        feedUser.setNew(true);
                        updateLiveData = true;
                        break;
                    }
                }
            }

            if (updateLiveData) {
                feedUsersLiveData.postValue(Collections.unmodifiableList(this.feedUsers));
            }
        }
    }

    /**
     * Returns the live list rather than a copy. setIceBreakMessages clears and refills it in
     * place, so a caller's reference sees the new messages.
     */
    public List<IceBreakMessage> getIceBreakMessages() {
        return iceBreakMessages;
    }

    /**
     * The fetch happens only while the list is empty. A second call made while a request is still
     * running starts another request.
     */
    public void fetchIceBreakMessages() {
        if (ViewUtils.isEmpty(this.iceBreakMessages)) {
            // Errors go to ErrorReporter and leave the list as it was, so the next call tries
            // again.
            ApiClient.getInstance().getIceBreakMessages()
                     .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                             .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                     .subscribe(this::setIceBreakMessages, ErrorReporter::report);
        }
    }

    /**
     * A null result keeps the old messages. Otherwise the content is replaced in place, keeping
     * the same list object.
     */
    private void setIceBreakMessages(List<IceBreakMessage> messages) throws Exception {
        if (messages != null) {
            this.iceBreakMessages.clear();
            this.iceBreakMessages.addAll(messages);
        }
    }

    /**
     * Builds a Branch short link for the invite, carrying the inviteeID control parameter. When
     * the link comes back without error and a user was given, the URL is stored on the user
     * through setInviteUrl; otherwise nothing happens and nothing is retried.
     */
    public void showInviteFriendsShare(User user) {
        final Application application = TwineApplication.getInstance();
        final String inviteeId = user != null ? String.valueOf(user.getId()) : "0";

        new BranchUniversalObject().setCanonicalIdentifier("jsh/invitefriends")
                                   .setTitle(application.getString(R.string.tw_app_name))
                                   .setContentDescription(application.getString(R.string.tw_invite_your_friends_share_on_branch_io))
                                   .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                   .setContentMetadata(new ContentMetadata().addCustomMetadata("channel_metadata",
                                                              "com.example.socialapp"))
                                   .generateShortUrl(application, new LinkProperties()
                                              .setChannel("facebook")
                                              .setFeature("sharing")
                                              .addControlParameter("inviteeID", inviteeId),
                                      (url, error) -> { if (error == null && !TextUtils.isEmpty(url) && user != null) user.setInviteUrl(url); });
    }

    /**
     * If no link is returned or user is null, this falls back once to showInviteFriendsShare,
     * which builds the link without the inviteeId passed to setCampaign. That fallback does nothing further
     * on failure.
     */
    public void inviteFriends(User user) {
        final Application application = TwineApplication.getInstance();
        final String inviteeId = user != null ? String.valueOf(user.getId()) : "0";

        // The link matches showInviteFriendsShare except for the campaign, which is set to the
        // invitee id. A failure or a null user falls back to that method.
        new BranchUniversalObject().setCanonicalIdentifier("jsh/invitefriends")
                                   .setTitle(application.getString(R.string.tw_app_name))
                                   .setContentDescription(application.getString(R.string.tw_invite_your_friends_share_on_branch_io))
                                   .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                   .setContentMetadata(new ContentMetadata().addCustomMetadata("channel_metadata",
                                                              "com.example.socialapp"))
                                   .generateShortUrl(application, new LinkProperties()
                                              .setChannel("facebook")
                                              .setFeature("sharing")
                                              .addControlParameter("inviteeID", inviteeId)
                                              .setCampaign(inviteeId),
                                      (url, error) -> { if (error == null && !TextUtils.isEmpty(url) && user != null) user.setInviteUrl(url); else showInviteFriendsShare(user); });
    }

    /**
     * Nothing is built until subscription. The Completable completes once Branch answers, whether
     * or not a link was made, and the URL itself is dropped. Subscribers therefore learn only that
     * the request finished.
     */
    public io.reactivex.Completable createBranchLinkCompletable() {
        return io.reactivex.Completable.create(emitter -> buildForgotPasswordLink(emitter));
    }

    /**
     * Builds the forgot-password link with feature and campaign both set to forgot_password. The
     * callback ignores url and error and calls onComplete, so the callback never signals an error.
     */
    private static void buildForgotPasswordLink(io.reactivex.CompletableEmitter emitter) throws Exception {
        final Application application = TwineApplication.getInstance();

        new BranchUniversalObject().setCanonicalIdentifier("jsh/forgotpassword")
                                   .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                   .setContentMetadata(new ContentMetadata().addCustomMetadata("channel_metadata",
                                                              "com.example.socialapp"))
                                   .generateShortUrl(application, new LinkProperties()
                                              .setFeature("forgot_password")
                                              .addControlParameter("app_name", "singaporecupid")
                                              .setCampaign("forgot_password"),
                                      (url, error) -> emitter.onComplete());
    }

    /**
     * Requests the current user's fans. Results go to onMyFansResponse and errors to
     * ErrorReporter. Nothing happens when nobody is logged in.
     */
    public void fetchMyFans() {
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            ApiClient.getInstance().getMyFans(user.getId(), null)
                     .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                             .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                     .subscribe(response -> onMyFansResponse(response),
                                ErrorReporter::report);
        }
    }

    /**
     * An empty response keeps the old list and posts nothing. Otherwise the response's list object
     * replaces myFans, and MyFansUpdatedEvent tells listeners to redraw.
     */
    private void onMyFansResponse(FeedUserResponse response) throws Exception {
        if (!ViewUtils.isEmpty(response.getFeeds())) {
            this.myFans = response.getFeeds();
            EventBusHelper.getDefault().post(new MyFansUpdatedEvent());
        }
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so it runs through
     * RxTransformers.backgroundOnly. A null result makes the Maybe complete empty, and then
     * nothing is saved. Failures are only logged.
     */
    public void fetchAdvertisingIdAndStore() {
        Maybe.fromCallable(() -> AdvertisingIdClient.getAdvertisingIdInfo(TwineApplication.getInstance()))
              .compose(RxTransformers.backgroundOnly())
              .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                      .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
              .subscribe(FeedManager::saveAdvertisingIdInfo, ErrorLogger::log);
    }

    /**
     * Ad tracking is saved as enabled exactly when isLimitAdTrackingEnabled is false, the inverse
     * of the flag.
     */
    private static void saveAdvertisingIdInfo(AdvertisingIdClient.Info idInfo) throws Exception {
        AppConfig.getInstance().saveAdvertisingId(TwineApplication.getInstance(), idInfo.getId());
        AppConfig.getInstance().saveAdTrackingEnabled(TwineApplication.getInstance(), !idInfo.isLimitAdTrackingEnabled());
    }

    /** Feed videos play by themselves only on an unmetered network. */
    public boolean isAutoPlayEnabled() {
        ConnectivityManager manager = (ConnectivityManager) TwineApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, this returns false without asking about metering. A null
        // ConnectivityManager also gives false.
        return !isNetworkUnavailable() && manager != null && !manager.isActiveNetworkMetered();
    }

    public boolean isNetworkUnavailable() {
        return !DeviceUtils.isNetworkAvailable(TwineApplication.getInstance());
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * File metadata is built on computation and the request runs on io; failures are shown on
     * context, from the main thread.
     */
    public void uploadVideo(Context context, String description, String path) {
        io.reactivex.Observable
                .fromCallable(() -> {
                    // The file is read inside the callable, so disk access happens on the
                    // computation scheduler. For a missing file, File.length returns 0 and that
                    // size is sent.
                    final File file = new File(path);
                    final UploadMedia uploadMedia = new UploadMedia(context);

                    uploadMedia.setDescription(description);
                    uploadMedia.setContentType(FileUtils.getMimeType(file));
                    uploadMedia.setFileSize(file.length());

                    return uploadMedia;
                })
                .subscribeOn(BackgroundSchedulers.computation())
                .observeOn(BackgroundSchedulers.io())
                .flatMap(uploadMedia -> ApiClient.getInstance().uploadVideo(uploadMedia))
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                        .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(uploadVideoResponse -> addUploadedVideo(path, uploadVideoResponse),
                        e -> mainHandler.post(() -> ViewUtils.showError(context, e)));
    }

    /**
     * Adds the returned video to the current user's list, creating the list when absent. The video
     * is marked unapproved and given the local path. Then onVideoUploaded receives the upload
     * data, and ResetAfterAddMediaEvent tells screens to refresh. No user, or no video in the
     * response, changes nothing.
     */
    private static void addUploadedVideo(String path, S3VideoResponse uploadVideoResponse) throws Exception {
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (uploadVideoResponse != null && uploadVideoResponse.getVideo() != null) {
                final UserVideo userVideo = uploadVideoResponse.getVideo();
                ArrayList<UserVideo> videos = user.getVideos();
                if (videos == null) {
                    videos = new ArrayList<>();
                    user.setVideos(videos);
                }

                // The server's UserVideo object is changed in place before it joins the user's
                // list.
                userVideo.setStatus("unapproved");
                userVideo.setLocalPath(path);

                videos.add(userVideo);

                TwineApplication.getInstance().onVideoUploaded(userVideo, path, uploadVideoResponse.getUploadData());

                EventBusHelper.getDefault().post(new ResetAfterAddMediaEvent());
            }
        }
    }

    /**
     * Works in stages: Glide decodes the file on io, NudityDetector checks the bitmap, and only a
     * photo that passes is resized and uploaded in a second chain built like uploadVideo. Decode
     * and detection errors reach the outer error handler; upload errors reach the inner one. Both
     * show the error on the main handler.
     */
    public void prepareAndUploadPhoto(Context context, String description, String path) {
        io.reactivex.Completable.fromAction(() -> {
            // submit().get() blocks until Glide has finished decoding, so this action has to stay
            // on the io scheduler.
            final Bitmap bmp = GlideApp.with(context)
                    .asBitmap()
                    .load(new File(path))
                    .submit()
                    .get();

            // photos flagged for nudity are rejected before upload
            NudityDetector.INSTANCE.detect(bmp, 0.75f, (hasNudity, nudityScore, jpegByteArray) -> {
                if (hasNudity) {
                    // The alert needs the visible activity. If showing it throws, a Toast with the
                    // same warning text is shown instead.
                    try {
                        DialogUtils.showAlert(TwineApplication.getInstance().getVisibleActivity(), context.getString(R.string.tw_warning), context.getString(R.string.tw_warning_photo_nudity), null);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.tw_warning_photo_nudity, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The AtomicReference carries the chosen path out of the callable to
                    // addUploadedPhoto, because a lambda cannot reassign a local variable.
                    final AtomicReference<String> photoPath = new AtomicReference<>();
                    io.reactivex.Observable.fromCallable(() -> {
                        // The resized file is used when resizeImage returns a path. A null or
                        // empty result falls back to the original file.
                        final String compressedPath = ImageUtils.resizeImage(context, path, getInstance().getPhotoSetting().getWidth(), getInstance().getPhotoSetting().getHeight());
                        photoPath.set(!TextUtils.isEmpty(compressedPath) ? compressedPath : path);

                        final File file = new File(photoPath.get());
                        final UploadMedia uploadMedia = new UploadMedia(context);

                        uploadMedia.setDescription(description);
                        uploadMedia.setContentType(FileUtils.getMimeType(file));
                        uploadMedia.setFileSize(file.length());

                        return uploadMedia;
                    })
                          .subscribeOn(BackgroundSchedulers.computation())
                          .observeOn(BackgroundSchedulers.io())
                          .flatMap(uploadMedia -> ApiClient.getInstance().uploadPhoto(uploadMedia))
                          .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                                  .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                          .subscribe(uploadPhotoResponse -> addUploadedPhoto(photoPath, uploadPhotoResponse),
                                     (e) -> mainHandler.post(() -> ViewUtils.showError(context, e)));
                }
                return null;
            });

        }).subscribeOn(BackgroundSchedulers.io())
          .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                  .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
          .subscribe(() -> {},
             e -> mainHandler.post(() -> ViewUtils.showError(context, e)));
    }

    /**
     * Works like addUploadedVideo, but needs both upload data and a photo in the response. The
     * stored local path is the resized file when one was made.
     */
    private static void addUploadedPhoto(AtomicReference<String> photoPath, S3PhotoResponse s3PhotoResponse) throws Exception {
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (s3PhotoResponse.getUploadData() != null && s3PhotoResponse.getPhoto() != null) {
                final UserPhoto userPhoto = s3PhotoResponse.getPhoto();
                ArrayList<UserPhoto> photos = user.getPhotos();
                if (photos == null) {
                    photos = new ArrayList<>();
                    user.setPhotos(photos);
                }

                userPhoto.setStatus("unapproved");
                userPhoto.setLocalPath(photoPath.get());

                photos.add(userPhoto);

                TwineApplication.getInstance().onPhotoUploaded(userPhoto, photoPath.get(), s3PhotoResponse.getUploadData());

                EventBusHelper.getDefault().post(new ResetAfterAddMediaEvent());
            }
        }
    }

    /**
     * Removes only the first entry with the id and republishes with setValue, so it must run on
     * the main thread. Without a match, nothing is published.
     */
    public void removeFeedUser(int userId) {
        if (!CollectionUtils.isEmpty(this.feedUsers)) {
            boolean update = false;
            Iterator<FeedUser> iterator = this.feedUsers.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (feedUser.getId() == userId) {
                    iterator.remove();
                    update = true;
                    break;
                }
            }

            if (update) {
                feedUsersLiveData.setValue(Collections.unmodifiableList(feedUsers));
            }
        }
    }

    /**
     * Always clears first, so an empty response empties the feed. In that case observers get
     * Collections.emptyList rather than a view of feedUsers.
     */
    private void setFeedUsers(ArrayList<FeedUser> users) throws Exception {
        feedUsers.clear();
        if (!ViewUtils.isEmpty(users)) {
            feedUsers.addAll(users);
            feedUsersLiveData.setValue(Collections.unmodifiableList(feedUsers));
        } else {
            feedUsersLiveData.setValue(Collections.emptyList());
        }
    }

    /**
     * showLoading matters only on failure: with it set, observers receive null; without it, the
     * last list stays published. Both handlers use setValue, so the response has to arrive on the
     * main thread.
     */
    public void fetchFeedUsers(boolean showLoading) {
        ApiClient.getInstance().getFeedUsers()
                 .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                         .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                 .subscribe(this::setFeedUsers,
                            e -> { if (showLoading) feedUsersLiveData.setValue(null); });
    }

    /**
     * Loads the stored tokens, or an empty response when none are stored, sends them to
     * syncActionTokens, and yields either the server's answer or the stored one. Nothing runs
     * until the caller subscribes.
     */
    @SuppressLint("CheckResult")
    public Single<ActionTokenSettingResponse> fetchActionTokens() {
        return Single.fromCallable(FeedManager::fetchActionTokenSettings)
                .flatMap(FeedManager::syncActionTokenSettings);
    }

    private static ActionTokenSettingResponse fetchActionTokenSettings() throws Exception {
        ActionTokenSettingResponse storedTickets = ActionTokenStorage.load(TwineApplication.getInstance().getApplicationContext());
        return storedTickets != null ? storedTickets : new ActionTokenSettingResponse(new ArrayList<>(), "");
    }

    /**
     * An empty token list from the server keeps the stored settings and skips saving. A non-empty
     * one is saved together with the stored settings. The messaging client's token manager is then
     * refreshed when both exist, and the current activity, if any, gets onActionTokensUpdated.
     */
    private static io.reactivex.SingleSource<ActionTokenSettingResponse> syncActionTokenSettings(ActionTokenSettingResponse storedTickets) throws Exception {
        return ApiClient.getInstance().syncActionTokens(storedTickets)
                .map(ticketResponse -> {

                    if (ViewUtils.isEmpty(ticketResponse.getActionTokens())) {
                        ticketResponse = storedTickets;
                    } else {
                        ActionTokenStorage.save(TwineApplication.getInstance().getApplicationContext(),
                                              ticketResponse,
                                              storedTickets);

                        if (TwineApplication.getInstance().getMessagingClient() != null && TwineApplication.getInstance().getMessagingClient().getTokenManager() != null)
                            TwineApplication.getInstance().getMessagingClient().getTokenManager().refresh();

                        if (TwineApplication.getInstance().getCurrentActivity() != null) {
                            TwineApplication.getInstance().getCurrentActivity().onActionTokensUpdated();
                        }
                    }

                    return ticketResponse;
                })
                .compose(RxTransformers.backgroundToMain());
    }

    /**
     * Consumable purchases are consumed and all others acknowledged. A missing or unready client,
     * a null event or a null token means no billing call at all.
     */
    public void consumePurchase(ConsumeAfterPurchaseEvent event) {
        if (billingClient != null && billingClient.isReady() && event != null && event.token != null) {
            if (event.isConsumable) {
                billingClient.consumePurchase(event.token);
            } else {
                billingClient.acknowledgePurchase(event.token);
            }
        }
    }

    /** Puts the changed user in place of its entry in each in-memory list and stores it. */
    public void updateFeedUser(FeedUser user) {
        // Every one of the five lists must be non-null here. setViewedMe, setPeopleILiked and
        // setMyFans store whatever they receive, null included.
        for (List<FeedUser> list : java.util.Arrays.asList(feedUsers, myFans, viewedMeUsers, peopleILikedUsers, whoOnlineUsers)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == user.getId()) {
                    // Swaps the object rather than copying its fields, and only the first match in
                    // each list. The feed LiveData is not republished here; notifyFeedUserUpdated
                    // does that.
                    list.set(i, user);
                    break;
                }
            }
        }
        // The user is saved to the database even when no list held it.
        DataAccess.saveFeedUserAsync(user);
    }

    /** Republishes the feed list when it holds the user, so its card is drawn again. */
    public void notifyFeedUserUpdated(FeedUser user) {
        for (FeedUser feedUser : feedUsers) {
            if (feedUser.getId() == user.getId()) {
                // Uses postValue, so this can be called from any thread. It publishes once at the
                // first match and then returns.
                feedUsersLiveData.postValue(Collections.unmodifiableList(feedUsers));
                return;
            }
        }
    }

    /** A matched user leaves the feed and the fans list (MyFanMatchedEvent redraws the fans). */
    public void onUserMatched(int userId) {
        removeFeedUser(userId);
        removeMyFan(userId);
    }

    /** A blocked user leaves every in-memory list. */
    public void onUserBlocked(int userId) {
        // removeFeedUser uses setValue, so a block has to be handled on the main thread. The four
        // other removals post no events.
        removeFeedUser(userId);
        removeMyFan(userId);
        removeViewedMeUser(userId);
        removePeopleILiked(userId);
        removeWhoOnlineUser(userId);
    }

    /** Asks the main screen for a tab: 0 Meet, 1 Online, 2 Viewed Me. */
    public void setCurrentTab(int tab) {
        // Any value other than 1 or 2, negatives included, opens Meet.
        EventBusHelper.getDefault().post(tab == 1 ? new OpenWhoOnlineEvent() : tab == 2 ? new OpenWhoViewedMe() : new OpenMeetEvent());
    }

    /**
     * syncServer picks saveFeedUserSynced, which merges into the stored copy, over a plain
     * asynchronous save. A null user does nothing.
     */
    public void saveFeedUserAndSync(FeedUser user, boolean syncServer) {
        if (user != null) {
            if (syncServer) {
                saveFeedUserSynced(user);
            } else {
                DataAccess.saveFeedUserAsync(user);
            }
        }
    }

    /**
     * For a user already stored, the database copy is read on io. It then takes the online, new,
     * like, match, block and chat statuses of the given user, is stamped with the current time,
     * and is saved through copyUserStateAndSave on the main thread; other fields of the stored
     * copy are kept. An unstored user is stamped and saved whole.
     */
    public void saveFeedUserSynced(FeedUser user) {
        if (user != null) {
            if (user.isStored()) {
                Single.fromCallable(() -> DataAccess.getFeedUserByIdSync(String.valueOf(user.getId())))
                        .subscribeOn(BackgroundSchedulers.io())
                        .observeOn(UiSchedulers.mainThread())
                        .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                                .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(localUser -> copyUserStateAndSave(localUser, user));
            } else {
                user.setUpdatedAt(System.currentTimeMillis());
                DataAccess.saveFeedUserAsync(user);
            }
        }
    }

    /**
     * Takes the same path as saveFeedUserSynced for a stored user. Only an unstored user differs,
     * going through updateFeedUserAsync instead of saveFeedUserAsync.
     */
    public void saveFeedUserLocal(FeedUser user) {
        if (user != null) {
            if (user.isStored()) {
                Single.fromCallable(() -> DataAccess.getFeedUserByIdSync(String.valueOf(user.getId())))
                        .subscribeOn(BackgroundSchedulers.io())
                        .observeOn(UiSchedulers.mainThread())
                        .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                                .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(localUser -> copyUserStateAndSave(localUser, user));
            } else {
                user.setUpdatedAt(System.currentTimeMillis());
                DataAccess.updateFeedUserAsync(user);
            }
        }
    }

    /**
     * Copies the same six statuses as copyUserStateAndSave and stamps updatedAt, but persists
     * through updateFeedUserAsync. If either argument is null, nothing is copied or saved.
     */
    public void copyUserStateAndSaveRemote(FeedUser localUser, FeedUser remoteUser) {
        if (localUser != null && remoteUser != null) {
            localUser.setOnlineStatus(remoteUser.getOnlineStatus());
            localUser.setNew(remoteUser.isNew());
            localUser.setLikeStatus(remoteUser.getLikeStatus());
            localUser.setMatchStatus(remoteUser.getMatchStatus());
            localUser.setBlockStatus(remoteUser.getBlockStatus());
            localUser.setChatStatus(remoteUser.getChatStatus());
            localUser.setUpdatedAt(System.currentTimeMillis());

            DataAccess.updateFeedUserAsync(localUser);
        }
    }

    /**
     * The private twin used by the two save paths above. It differs from
     * copyUserStateAndSaveRemote only in persisting through saveFeedUserAsync.
     */
    private void copyUserStateAndSave(FeedUser localUser, FeedUser remoteUser) {
        if (localUser != null && remoteUser != null) {
            localUser.setOnlineStatus(remoteUser.getOnlineStatus());
            localUser.setNew(remoteUser.isNew());
            localUser.setLikeStatus(remoteUser.getLikeStatus());
            localUser.setMatchStatus(remoteUser.getMatchStatus());
            localUser.setBlockStatus(remoteUser.getBlockStatus());
            localUser.setChatStatus(remoteUser.getChatStatus());
            localUser.setUpdatedAt(System.currentTimeMillis());

            DataAccess.saveFeedUserAsync(localUser);
        }
    }

    /**
     * Keeps the caller's list object, null included. Unlike setMyFans, it posts no event.
     */
    public void setPeopleILiked(ArrayList<FeedUser> peopleILiked) {
        this.peopleILikedUsers = peopleILiked;
    }

    /**
     * Posts MyFansUpdatedEvent even for an empty or null list.
     */
    public void setMyFans(ArrayList<FeedUser> myFans) {
        this.myFans = myFans;
        EventBusHelper.getDefault().post(new MyFansUpdatedEvent());
    }

    /**
     * Marks only the viewed-me and fans lists, setting both seen and viewed. Nothing is saved or
     * published, so views redraw only when something else triggers them.
     */
    public void markAllFeedUsersSeen() {

        if (!CollectionUtils.isEmpty(this.viewedMeUsers)) {
            for (FeedUser feedUser : this.viewedMeUsers) {
                feedUser.setSeen(true);
                feedUser.setViewed(true);
            }
        }
        if (!CollectionUtils.isEmpty(this.myFans)) {
            for (FeedUser feedUser : this.myFans) {
                feedUser.setSeen(true);
                feedUser.setViewed(true);
            }
        }
    }

    /**
     * counter counts attempts from the caller's starting value. Starting at 0, attempts run with
     * 0, 1 and 2, and the call with 3 posts a failed InboxCreateUserEvent. A user who already has
     * an inbox id gets the success event with no request, and with no user nothing happens.
     */
    public void createInboxUser(final int counter) {
        if (counter < 3) {
            final User user = SessionManager.getInstance().getCurrentUser();
            if (user != null && user.getInboxUserId() == 0) {
                ApiClient.getInstance()
                         .getInboxUserId(user.getId())
                         .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get()
                                 .getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                         .subscribe(response -> onInboxUserIdResponse(counter, response),
                                    error -> retryInboxUserIdOnError(counter, error));
            } else if (user != null && user.getInboxUserId() != 0) {
                sendCreateUserSuccess(user.getInboxUserId());
            }
        } else {
            final InboxBaseEvent errorEvent = new InboxCreateUserEvent();
            errorEvent.setStatus("failed");

            EventBusHelper.getDefault().post(errorEvent);
        }
    }

    /**
     * A null response or an inbox id of 0 counts as a failure and schedules the next attempt, the
     * same as a request error.
     */
    private void onInboxUserIdResponse(int counter, GetInboxUserIdResponse response) throws Exception {
        if (response == null || response.getInboxUserId() == 0) {
            retryInboxUserId(counter);
        } else {
            sendCreateUserSuccess(response.getInboxUserId());
        }
    }

    /**
     * Each retry waits 500 ms on the main handler. cancelPendingCallbacks can therefore stop the
     * chain before the failed event is ever posted.
     */
    private void retryInboxUserId(int counter) {
        mainHandler.postDelayed(() -> retryInboxUser(counter), 500L);
    }

    private void retryInboxUserIdOnError(int counter, Throwable error) throws Exception {
        retryInboxUserId(counter);
    }

    /**
     * The next attempt reads the current user again, so a logout between attempts ends the chain
     * with no event.
     */
    private void retryInboxUser(int counter) {
        createInboxUser(counter + 1);
    }

    /**
     * The event carries status "success" and the inbox user id.
     */
    private void sendCreateUserSuccess(int inboxUserId) {
        final InboxCreateUserEvent successEvent = new InboxCreateUserEvent();

        final CreateUserResponse createUserResponse = new CreateUserResponse();
        createUserResponse.setInboxUserId(inboxUserId);

        successEvent.setResponse(createUserResponse);
        successEvent.setStatus("success");

        // Posted on a later turn of the main thread, once the starting screen is resumed, also for an id known at once.
        mainHandler.post(() -> EventBusHelper.getDefault().post(successEvent));
    }

    /**
     * Removes every runnable and message on the shared main handler at once: pending inbox
     * retries, success events not yet posted and upload error dialogs.
     */
    public void cancelPendingCallbacks() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Moves the update onto the main thread, alongside the other list changes. The caller gets no
     * result.
     */
    public void updateFeedUserStatusAsync(FeedUser user) {
        io.reactivex.Completable.fromAction(() -> updateFeedUserStatus(user))
                .subscribeOn(UiSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Copies only the new flag and online status onto the first entry with the same id in each
     * list. Each of the four side lists posts its own status event, carrying the given user, when
     * it held the entry; the feed list republishes its LiveData instead. One call can therefore
     * post up to four events and one LiveData value.
     */
    private void updateFeedUserStatus(FeedUser user) throws Exception {
        if (!CollectionUtils.isEmpty(this.viewedMeUsers)) {
            for (FeedUser feedUser : this.viewedMeUsers) {
                if (feedUser.getId() == user.getId()) {
                    feedUser.setNew(user.isNew());
                    feedUser.setOnlineStatus(user.getOnlineStatus());

                    EventBusHelper.getDefault().post(new ViewedMeStatusChangedEvent(user));
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(this.myFans)) {
            for (FeedUser feedUser : this.myFans) {
                if (feedUser.getId() == user.getId()) {
                    feedUser.setNew(user.isNew());
                    feedUser.setOnlineStatus(user.getOnlineStatus());

                    EventBusHelper.getDefault().post(new MyFanStatusChangedEvent(user));
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(this.whoOnlineUsers)) {
            for (FeedUser feedUser : this.whoOnlineUsers) {
                if (feedUser.getId() == user.getId()) {
                    feedUser.setNew(user.isNew());
                    feedUser.setOnlineStatus(user.getOnlineStatus());

                    EventBusHelper.getDefault().post(new WhoOnlineStatusChangedEvent(user));
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(this.peopleILikedUsers)) {
            for (FeedUser feedUser : this.peopleILikedUsers) {
                if (feedUser.getId() == user.getId()) {
                    feedUser.setNew(user.isNew());
                    feedUser.setOnlineStatus(user.getOnlineStatus());

                    EventBusHelper.getDefault().post(new PeopleILikedStatusChangedEvent(user));
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(this.feedUsers)) {
            boolean updateViewModel = false;
            for (FeedUser feedUser : this.feedUsers) {
                if (feedUser.getId() == user.getId()) {
                    feedUser.setNew(user.isNew());
                    feedUser.setOnlineStatus(user.getOnlineStatus());

                    updateViewModel = true;
                    break;
                }
            }
            if (updateViewModel) {
                feedUsersLiveData.postValue(Collections.unmodifiableList(feedUsers));
            }
        }
    }

    /**
     * Removes the first entry with the id and returns whether one was found. No event is posted,
     * so callers redraw on their own.
     */
    public boolean removeMyFan(int userId) {
        if (!CollectionUtils.isEmpty(this.myFans)) {
            Iterator<FeedUser> iterator = this.myFans.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (feedUser.getId() == userId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends to the current list object without removing duplicates, then posts
     * MyFansUpdatedEvent.
     */
    public void addMyFans(ArrayList<FeedUser> myFans) {
        this.myFans.addAll(myFans);
        EventBusHelper.getDefault().post(new MyFansUpdatedEvent());
    }

    /**
     * Follows the same first-match pattern as removeMyFan, for the viewed-me list.
     */
    public boolean removeViewedMeUser(int userId) {
        if (!CollectionUtils.isEmpty(this.viewedMeUsers)) {
            Iterator<FeedUser> iterator = this.viewedMeUsers.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (feedUser.getId() == userId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public List<FeedUser> getWhoOnlineUsers() {
        return this.whoOnlineUsers;
    }

    /**
     * Filters the current user out of the given list in place, removing every match, then keeps
     * that list object. With no user logged in, nothing is filtered. CompareUtils.isSame compares
     * the two ids.
     */
    public void setWhoOnlineUsers(List<FeedUser> whoOnlineUsers) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            // remove self view
            Iterator<FeedUser> iterator = whoOnlineUsers.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (CompareUtils.isSame(user.getId(), feedUser.getId())) {
                    iterator.remove();
                }
            }
        }

        this.whoOnlineUsers = whoOnlineUsers;
    }

    /**
     * Unlike setWhoOnlineUsers, nothing is added at all when no user is logged in. The given list
     * is filtered in place before its remaining users are appended.
     */
    public void addWhoOnlineUsers(List<FeedUser> users) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            // remove self view
            Iterator<FeedUser> iterator = users.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (CompareUtils.isSame(user.getId(), feedUser.getId())) {
                    iterator.remove();
                }
            }

            this.whoOnlineUsers.addAll(users);
        }
    }

    /**
     * Follows the same first-match pattern as removeMyFan, for the who-online list.
     */
    public boolean removeWhoOnlineUser(int userId) {
        if (!CollectionUtils.isEmpty(this.whoOnlineUsers)) {
            Iterator<FeedUser> iterator = this.whoOnlineUsers.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (feedUser.getId() == userId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<FeedUser> getPeopleILiked() {
        return this.peopleILikedUsers;
    }

    /**
     * contains uses FeedUser.equals, so whether a user counts as a duplicate depends on that
     * method. New users keep their given order. Each check scans the whole list.
     */
    public void addPeopleILiked(ArrayList<FeedUser> peopleILiked) {
        for (FeedUser user : peopleILiked) {
            if (!this.peopleILikedUsers.contains(user)) {
                this.peopleILikedUsers.add(user);
            }
        }
    }

    /**
     * Follows the same first-match pattern as removeMyFan, for the people-liked list.
     */
    public boolean removePeopleILiked(int userId) {
        if (!CollectionUtils.isEmpty(this.peopleILikedUsers)) {
            Iterator<FeedUser> iterator = this.peopleILikedUsers.iterator();
            while (iterator.hasNext()) {
                final FeedUser feedUser = iterator.next();
                if (feedUser.getId() == userId) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears in place, so a list handed to setPeopleILiked is emptied too.
     */
    public void clearPeopleILiked() {
        if (this.peopleILikedUsers != null) {
            this.peopleILikedUsers.clear();
        }
    }

    /**
     * This and the other step accessors below are thin wrappers over the TwineSession flags.
     * Nothing in this class clears them.
     */
    public boolean isSessionStepOne() {
        return session.isStepOneDone();
    }

    public void markSessionStepOne() {
        session.setStepOneDone(true);
    }

    public boolean isSessionStepTwo() {
        return session.isStepTwoDone();
    }

    public void markSessionStepTwo() {
        session.setStepTwoDone(true);
    }

    public boolean isSessionStepThree() {
        return session.isStepThreeDone();
    }

    public void markSessionStepThree() {
        session.setStepThreeDone(true);
    }

    /**
     * Any earlier client is simply replaced; releaseBillingClient is the method that detaches a
     * listener.
     */
    public void initBillingClient(Application application, BillingClientWrapper.Listener callback) {
        billingClient = new BillingClientWrapper(application, callback);
    }

    /**
     * Queries purchases first and SKU details second, and only when the client is ready. An
     * unready client is skipped without a retry.
     */
    public void resumeBilling() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchases();
            billingClient.querySkuDetails();
        }
    }

    /**
     * Detaches the listener before dropping the reference, so callbacks that arrive late find no
     * listener.
     */
    public void releaseBillingClient() {
        if (billingClient != null) {
            billingClient.setListener(null);
            billingClient = null;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Only starts DataAccess.Companion.refreshWidgetsAsync and does not wait for it to finish.
     */
    public void clearLocalData() {
        DataAccess.Companion.refreshWidgetsAsync().subscribe();
    }

    /**
     * Copies the id from AppConfig into memory. getDeviceId returns the empty initial value until
     * this has run.
     */
    public void loadDeviceId() {
        deviceId = AppConfig.getInstance().getDeviceId(TwineApplication.getInstance());
    }

    public TwineSession getSession() {
        return session;
    }

    public LiveData<Void> getRefreshLiveData() {
        return refreshLiveData;
    }

    /**
     * Uses setValue, so it has to be called on the main thread.
     */
    public void notifyRefresh() {
        refreshLiveData.setValue(null);
    }

    /**
     * The static field is initialised the first time getInstance reads it.
     */
    private static class SingletonHolder {
        private static final FeedManager INSTANCE = new FeedManager();
    }

    /**
     * dialogPending and dialogShown are in-memory flags for callers. This class never reads them
     * itself.
     */
    private boolean dialogPending;
    private boolean dialogShown;

    public boolean isDialogPending() {
        return dialogPending;
    }

    public void setDialogPending(boolean dialogPending) {
        this.dialogPending = dialogPending;
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }
}
