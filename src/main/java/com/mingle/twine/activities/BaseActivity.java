/*
 * Base activity for the app's screens. It registers each screen with EventBus, the connectivity
 * listener and a lifecycle-bound broadcast receiver, and binds to the foreground location service
 * between onStart and onStop when a subclass returns true from shouldBindLocation. Like, remind
 * and charm change the local feed user and credits before calling ApiClient and undo that on
 * failure, while block, unblock and rewind update the stored user after the server answers; each
 * success is posted as bus events. Navigation clicks go through runOnUiThreadAction, which counts
 * them and may put an interstitial timeout dialog before the action. Bus events for matches, fans,
 * hi messages and inbox messages become in-app notifications only while the resumed flag is true;
 * onResume sets it and onPause clears it.
 */
package com.mingle.twine.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.innovate.SingaporeSocial.R;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.eventbus.InboxNullEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.eventbus.net.InboxLeaveConversationEvent;
import com.mingle.inbox.model.eventbus.pusher.InboxMessageCreatedEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.activities.myprofile.MyProfileMediasActivity;
import com.mingle.twine.activities.onboarding.BannedActivity;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.LocalReceiverLifecycleAware;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.Place;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.FeedUserChangeEvent;
import com.mingle.twine.models.eventbus.FeedUserRemindedEvent;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;
import com.mingle.twine.models.eventbus.InteractedUserEvent;
import com.mingle.twine.models.eventbus.LeaveConversationEvent;
import com.mingle.twine.models.eventbus.MyFanMatchedEvent;
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent;
import com.mingle.twine.models.eventbus.NewFanNotificationEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.ReceivedRewindEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UnblockUserEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.models.response.MyFansCountResponse;
import com.mingle.twine.models.response.RewindResponse;
import com.mingle.twine.models.response.VerificationResult;
import com.mingle.twine.models.response.charm.CharmSendResponse;
import com.mingle.twine.services.ForegroundOnlyLocationService;
import com.mingle.twine.utils.ConnectivityUtil;
import com.mingle.twine.utils.Optional;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import adcallbacks.BaseBannerCallback;
import actions.BaseClickAction;

import ads.AdManager;
import admanager.AdSdkLoader;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.user.ApiClient;

import app.helpers.ArrayUtils;
import app.helpers.ErrorLogger;

import app.storage.DataAccess;

import dates.DateFormatter;

import errors.RxErrors;

import app.home.BaseAdFragment;

import placesearch.LocationPromptFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialogs.AdLoadingDialog;
import dialogs.InAppNotifications;
import dialogs.NoNetworkDialogFragment;
import dialogs.PowerAccountNotification;
import dialogs.TimeoutDialogFragment;

import app.rx.RxSchedulers;

import rx.SchedulerUtils;

import app.core.AppConfig;
import session.AppState;
import session.SessionManager;

import upload.UploadPromptFragment;

import events.EventBusHelper;
import app.util.AppLocaleUtils;
import utils.DeferredAction;
import app.media.UploadCooldownDialog;
import app.util.DialogUtils;
import app.util.FeedManager;
import utils.MediaUtils;
import app.util.PermissionHelper;
import app.util.ViewUtils;

/**
 * Screens get the no-network dialog through onConnectivityChanged and reload ApiClient's action
 * tokens through onActionTokensUpdated, both from the two listener interfaces implemented here.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity
        implements ConnectivityUtil.ConnectivityListener, TwineApplication.ActionTokensListener {

    /**
     * Null until findBannerView or onResume looks up R.id.adView. The banner show and hide calls
     * skip the view while it is null.
     */
    protected BannerView bannerView;
    /**
     * Fragment that last called openCamera. launchCamera hands the CameraActivity intent to it and
     * does nothing while it is null, including when the permission result arrives.
     */
    public BaseAdFragment cameraLauncher = null;
    /**
     * Holds the newest prompt added by showLocationPrompt; each call replaces the reference.
     */
    protected LocationPromptFragment locationPromptFragment;
    /**
     * True from onResume until onPause. Many bus handlers and showInboxNotification check it, so a
     * screen in the background ignores notification events.
     */
    protected boolean resumed = false;
    /**
     * The match event handled last. A later event with the same four ids is dropped, so two posts
     * for users 5 and 9 produce one dialog.
     */
    private NewMatchedNotificationEvent lastMatchedEvent;
    /**
     * Set by checkBannerEligibility and cleared by hideBannerAd once the banner SDK is
     * initialised. onResume reads it to choose between showing and hiding the banner.
     */
    private boolean bannerVisible;

    /**
     * Retry action of the dialog shown when inbox user creation fails. A logged-out session is
     * left alone; otherwise the feed's current tab is set back to 0.
     */
    private static void onCreateFailedRetry(final View view) {
        if (SessionManager.getInstance().isLoggedOut()) {
            return;
        }
        FeedManager.getInstance().setCurrentTab(0);
    }

    /**
     * Subclass hook, called in onCreate right after super.onCreate and before the bus,
     * connectivity and receiver registration. An OutOfMemoryError or InflateException thrown here
     * is recorded and the app restarts, so those registrations are skipped.
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    /**
     * Subclasses return true to bind the location service in onStart. With the default false,
     * locationService stays null and requestLocation can only set pendingLocationStart.
     */
    protected boolean shouldBindLocation() {
        return false;
    }

    /**
     * Runs on the io scheduler from onStart. BIND_AUTO_CREATE creates the service if it is not
     * running, and the connection callbacks below fill in locationService later.
     */
    private void bindLocationService() throws Exception {
        if (shouldBindLocation()) {
            Intent intent = new Intent(this, ForegroundOnlyLocationService.class);
            serviceBound = bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Optimistic like: the feed user is marked liked and pushed through FeedManager before the
     * request, so the change shows before the server answers. The subscription is disposed on
     * ON_DESTROY, so a screen closed mid-request runs neither callback.
     */
    private void sendInteraction(final FeedUser feedUser, Map<String, Object> options,
                                 final boolean disableAd,
                                 final String feedContext) {
        AppState.getInstance().setInteracted(this, true);
        // The delayed loading dialog is scheduled only when both AppState.shouldShowDialog and the
        // disableAd argument are true.
        if (AppState.getInstance().shouldShowDialog(this) && disableAd) {
            scheduleAdDelay();
        }
        // On failure, onInteractionFailed clears this flag again.
        feedUser.setLiked(true);
        FeedManager.getInstance().updateFeedUser(feedUser);
        FeedManager.getInstance().notifyFeedUserUpdated(feedUser);
        ApiClient.getInstance().like(feedUser.getId(), options)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onInteractionSuccess(feedUser, feedContext),
                        e1 -> onInteractionFailed(feedUser, e1));
    }

    /**
     * Set in onServiceConnected and cleared on disconnect. requestLocation and onActivityResult
     * subscribe to updates through it only while it is non-null.
     */
    private ForegroundOnlyLocationService locationService;
    private boolean serviceBound;
    /**
     * Records a location request made before the service connected, so onServiceConnected can
     * replay it a single time.
     */
    private boolean pendingLocationStart;
    /**
     * The IBinder is cast to ForegroundOnlyLocationService.LocationBinder, so the bound service
     * has to return that type from onBind or the cast throws.
     */
    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ForegroundOnlyLocationService.LocationBinder b = (ForegroundOnlyLocationService.LocationBinder) service;
            locationService = b.getService();
            serviceBound = true;
            // The replay goes through requestLocationQuietly, which repeats the permission,
            // settings and Play services checks with showRationale false, so no rationale dialog
            // is shown.
            if (pendingLocationStart) {
                requestLocationQuietly();
                pendingLocationStart = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With both fields cleared, later requests queue in pendingLocationStart, and onStop
            // skips unbindService because serviceBound is false.
            locationService = null;
            serviceBound = false;
        }
    };

    private void unbindLocationService() throws Exception {
        // serviceBound is set once bindService succeeds, so a stop before the connection still
        // calls unbindService.
        if (serviceBound) {
            unbindService(locationConnection);
            serviceBound = false;
        }
    }

    /**
     * Success path of sendHi. Saving the user here also stores the remind cost that sendHi already
     * took from the in-memory credits. Three events then tell the feed, remind listeners and
     * credit displays to refresh.
     */
    private static void onHiSent(User user, FeedUser feedUser, String feedContext) throws Exception {
        AnalyticsTracker.trackRemind();

        int[] remindedIds = user.getRemindedUserIds();
        // A null remindedUserIds array is treated as empty, so the first remind turns null into
        // [id].
        int[] hiUserIds = ArrayUtils.append(remindedIds == null ? new int[0] : remindedIds, feedUser.getId());
        user.setRemindedUserIds(hiUserIds);

        SessionManager.getInstance().saveUser(user);
        EventBus bus = EventBus.getDefault();
        bus.post(new FeedUserChangeEvent(feedUser.getId(), feedContext));
        bus.post(new FeedUserRemindedEvent(feedUser.getId()));
        bus.post(new UserCreditsUpdatedEvent());
    }

    /**
     * Rolls back sendHi. The remind cost is added back: credits 40 with cost 5 drop to 35 before
     * the request and return to 40 here. The reminded flag is also cleared and FeedManager is
     * updated.
     */
    private void onHiFailed(User user, FeedUser feedUser, String feedContext, Throwable e) throws Exception {
        user.setCredits(user.getCredits() + user.getSettings().getCosts().getRemindCost());
        feedUser.setReminded(false);
        FeedManager.getInstance().updateFeedUser(feedUser);
        EventBus.getDefault().post(new FeedUserChangeEvent(feedUser.getId(), feedContext));

        BaseError error = TwineApplication.getInstance().getErrorHandler().parseError(e);
        // A null parsed error, or one with code under_maintenance, shows no dialog.
        if (error != null && !"under_maintenance".equals(error.getCode())) {
            DialogUtils.showErrorDialog(this, error.getMessage(), null);
        }
    }

    /**
     * Rewind makes no optimistic change, so all local effects happen here after the server
     * accepts. With no logged-in user, only the feed user's flags are reset.
     */
    private static void onRewindSuccess(FeedUser feedUser, String feedContext, RewindResponse response) throws Exception {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            int credits = user.getCredits();
            int newCredits = response.getCredits();
            // The server's credit count replaces the local one, and UserCreditsUpdatedEvent is
            // posted only when the two differ, e.g. local 12 and server 10.
            if (credits != newCredits) {
                user.setCredits(newCredits);
                EventBus.getDefault().post(new UserCreditsUpdatedEvent());
            }

            user.removeInteractedUser(feedUser.getId());
        }

        feedUser.setLiked(false);
        feedUser.setCharmed(false);
        FeedManager.getInstance().updateFeedUser(feedUser);
        FeedManager.getInstance().notifyFeedUserUpdated(feedUser);

        EventBus.getDefault().post(new InteractedUserEvent(feedUser.getId(), feedUser.getInteractionState()));
        EventBus.getDefault().post(new FeedUserChangeEvent(feedUser.getId(), feedContext));
    }

    /**
     * Success path of sendCharm. The charm count for this receiver is set to 1, and charm credits
     * come from the response. Saving the user also stores the charm cost that sendCharm took from
     * the in-memory credits.
     */
    private static void onCharmSent(User user, FeedUser feedUser, String context, CharmSendResponse response) throws Exception {
        user.setCharmCount(feedUser.getId(), 1);
        user.setCharmCredits(response.getCharmCredits());
        SessionManager.getInstance().saveUser(user);

        EventBus.getDefault().post(new FeedUserChangeEvent(feedUser.getId(), context));
        EventBus.getDefault().post(new UserCreditsUpdatedEvent());
        EventBus.getDefault().post(new InteractedUserEvent(feedUser.getId(), feedUser.getInteractionState()));

        AnalyticsTracker.trackCharm(feedUser.getId(), AnalyticsEvent.FEED_ACTION);
    }

    /**
     * Rolls back sendCharm: the charm cost is refunded, the charmed flag is cleared and
     * FeedManager is notified. The credits event is posted before the error is examined, so the
     * refund shows even when no dialog follows.
     */
    private void onCharmFailed(User user, FeedUser feedUser, Throwable e) throws Exception {
        user.setCredits(user.getCredits() + user.getSettings().getCosts().getCharmCost());
        feedUser.setCharmed(false);

        FeedManager.getInstance().updateFeedUser(feedUser);
        FeedManager.getInstance().notifyFeedUserUpdated(feedUser);

        EventBus.getDefault().post(new UserCreditsUpdatedEvent());
        BaseError error = TwineApplication.getInstance().getErrorHandler().parseError(e);
        if (error != null && !"under_maintenance".equals(error.getCode())) {
            // Setting the count to 11 puts it above the limit of 10 that sendCharm checks. Later
            // charms to this user then go straight to the limit dialog, and the saved user keeps
            // that count.
            if ("max_charm_per_receiver".equals(error.getCode())) {
                user.setCharmCount(feedUser.getId(), 11);
                SessionManager.getInstance().saveUser(user);
            }

            DialogUtils.showErrorDialog(this, error.getMessage(), null);
        }
    }

    /**
     * Timeout listener of the pre-ad dialog. The click counter restarts at 0, and now becomes the
     * last ad time that shouldShowAd measures the interval from.
     */
    private void recordAdShown() {
        Date date = Calendar.getInstance().getTime();
        long now = date.getTime();
        AppConfig.getInstance().setInterstitialCount(this, 0);
        AppConfig.getInstance().setLastAdTime(this, now);
    }

    /**
     * result wraps the row that findMessageNotification found for the conversation id. The
     * returned Single emits the saved row's id, which showMessageNotification marks read when the
     * banner is clicked.
     */
    private SingleSource<Long> handleReceivedMessage(Notification receivedMsgNotification,
                                                     Notification.ReceivedMessageInfo info, Optional result) throws Exception {
        // Runs on io. An existing row for the conversation is updated in place with the new time and text. The
        // badge is refreshed only when that row flips from read to unread, or when a new row is
        // added.
        if (result.isPresent()) {
            // existing in db
            Notification notification = (Notification) result.get();
            notification.setCreatedAt(receivedMsgNotification.getCreatedAt());
            Notification.ReceivedMessageInfo existingInfo = new Notification.ReceivedMessageInfo(
                    info.getConversationId(), info.getUserId(), info.getInboxUserId(), info.getName(),
                    info.getText(), info.getPhotoUrl()
            );
            notification.setInfo(existingInfo);
            if (notification.isRead()) {
                notification.setRead(false);
                return DataAccess.saveNotificationAsync(notification).doOnSuccess(id -> refreshNotificationBadge());
            }

            return DataAccess.saveNotificationAsync(notification);

        } else {
            return DataAccess.saveNotificationAsync(receivedMsgNotification).doOnSuccess(id -> refreshNotificationBadge());
        }
    }

    /** The badge counts the stored rows: it is refreshed, on the main thread, once the row is saved. */
    private void refreshNotificationBadge() {
        runOnUiThread(() -> FeedManager.getInstance().refreshNotificationCount(this));
    }

    /**
     * True when this screen is an InboxConversationActivity whose open conversation contains the
     * matched inbox user among users other than me. For example, my inbox id 3 and matched id 8
     * give true for users [3, 8] and false for [3, 4]. A null user, event, conversation or user
     * list gives false.
     */
    private boolean isInConversation(final User user, final Context context,
                                     final NewMatchedNotificationEvent event) {
        if (context instanceof InboxConversationActivity && event != null && user != null) {
            InboxConversationActivity activity = (InboxConversationActivity) context;
            int userId = user.getInboxUserId();
            int matchedUserId = event.getOtherInboxUserId();
            if (activity.getConversation() != null && activity.getConversation().getUsers() != null) {
                List<InboxUser> inboxUserList = activity.getConversation().getUsers();
                for (InboxUser inboxUser : inboxUserList) {
                    if (inboxUser != null && inboxUser.getId() != userId && matchedUserId == inboxUser.getId()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Called on the main thread after the row is stored. A click opens the conversation with the
     * sender and marks the row read; a timeout leaves the row unread.
     */
    private void showMessageNotification(final Notification.ReceivedMessageInfo info, final Long notificationId)
            throws Exception {
        InAppNotifications.showWithImage(info.getName(), info.getText(), info.getPhotoUrl(), false, R.drawable.tw_ic_message,
                new InAppNotifications.Listener() {
                    @Override
                    public void onClick() {
                        InboxConversationActivity.start(BaseActivity.this,
                                info.getUserId(), info.getInboxUserId(), info.getName(), info.getPhotoUrl(), "",
                                false, false, "in_app_notification");
                        DataAccess.markNotificationRead(notificationId);
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
    }

    /**
     * The id is removed from blockedUserIds only if present, so a second success for the same id
     * saves nothing. The toast and the unblock_user_success event follow in either case.
     */
    private void onUnblockSuccess(final int userId)
            throws Exception {
        hideProgressDialog();
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && ArrayUtils.contains(user.getBlockedUserIds(), userId)) {
            user.setBlockedUserIds(ArrayUtils.remove(user.getBlockedUserIds(), userId));
            SessionManager.getInstance().saveUser(user);
        }
        DialogUtils.showToast(this, getString(R.string.tw_unblock_successful), Toast.LENGTH_SHORT);

        UnblockUserEvent unblockUserEvent = new UnblockUserEvent();
        unblockUserEvent.setStatus("unblock_user_success");
        unblockUserEvent.setUserId(userId);
        EventBus.getDefault().post(unblockUserEvent);
    }

    /**
     * Called from applyBlockLocally on the io scheduler with the other side's inbox id. A null
     * lookup means there is no conversation with that inbox user, and nothing is deleted.
     */
    private void removeConversation(int inboxUserId) {
        final InboxConversation conversation =
                TwineApplication.getInstance().getInboxService().getConversationByUser(inboxUserId);
        if (conversation != null) {
            TwineApplication.getInstance().getInboxService().deleteConversation(conversation.getId());
            runOnUiThread(() -> removeConversationLocally(conversation));
        }
    }

    /**
     * The failure event carries the same user id as the success event, so listeners can tell the
     * two outcomes apart by status alone.
     */
    private void onUnblockFailed(final int userId, Throwable e) throws Exception {
        hideProgressDialog();
        showUnblockError(e);
        UnblockUserEvent unblockUserEvent = new UnblockUserEvent();
        unblockUserEvent.setStatus("unblock_user_failed");
        unblockUserEvent.setUserId(userId);
        EventBus.getDefault().post(unblockUserEvent);
    }

    /**
     * Reads all stored notifications synchronously and collects the rows whose info names userId.
     * That is the user id for message, like and hi info, and either side for match info. Other
     * info types and rows without info are kept. Deletion is a single async call, skipped when
     * nothing matched.
     */
    private void clearNotificationsFor(final int userId) {
        List<Notification> notifications = DataAccess.getNotificationsSync();
        if (!CollectionUtils.isEmpty(notifications)) {
            final List<Long> notificationIds = new ArrayList<>();
            for (final Notification notification : notifications) {
                Notification.NotificationInfo info = notification.getInfo();
                if (notification.getInfo() == null) {
                    continue;
                }
                if (info instanceof Notification.ReceivedMessageInfo) {
                    if (userId == ((Notification.ReceivedMessageInfo) info).getUserId()) {
                        notificationIds.add(notification.getId());
                    }
                } else if (info instanceof Notification.LikeInfo) {
                    if (userId == ((Notification.LikeInfo) info).getUserId()) {
                        notificationIds.add(notification.getId());
                    }
                } else if (info instanceof Notification.HiInfo) {
                    if (userId == ((Notification.HiInfo) info).getUserId()) {
                        notificationIds.add(notification.getId());
                    }
                } else if (info instanceof Notification.MatchedInfo) {
                    Notification.MatchedInfo matchedInfo = (Notification.MatchedInfo) info;
                    if (userId == matchedInfo.getUserId() || userId == matchedInfo.getOtherUserId()) {
                        notificationIds.add(notification.getId());
                    }
                }
            }
            if (!CollectionUtils.isEmpty(notificationIds)) {
                DataAccess.deleteNotificationsAsync(notificationIds);
            }
        }
    }

    /**
     * The local state was already changed in sendInteraction, so success only tracks the like and
     * posts the interaction state and a feed change for feedContext.
     */
    private static void onInteractionSuccess(FeedUser feedUser, final String feedContext) throws Exception {
        AnalyticsTracker.trackLike(feedUser.getId(), AnalyticsEvent.FEED_ACTION);

        EventBus.getDefault().post(new InteractedUserEvent(feedUser.getId(), feedUser.getInteractionState()));

        EventBus.getDefault().post(new FeedUserChangeEvent(feedUser.getId(), feedContext));
    }

    /**
     * Reverses the optimistic liked flag through FeedManager, then lets ViewUtils.handleApiError
     * report the error.
     */
    private void onInteractionFailed(FeedUser feedUser, Throwable e) throws Exception {
        feedUser.setLiked(false);
        FeedManager.getInstance().updateFeedUser(feedUser);
        FeedManager.getInstance().notifyFeedUserUpdated(feedUser);

        ViewUtils.handleApiError(this, e);
    }

    /**
     * The pre-ad timeout dialog needs ads on for the user and the app, interstitials enabled in
     * settings, shouldShowAd true, a loaded interstitial, and count at or above the interstitial
     * frequency. Otherwise clickAction runs at once, and its exceptions are printed.
     */
    private void runAdIfEligible(int count, BaseClickAction clickAction) {
        User user = SessionManager.getInstance().getCurrentUser();

        if (user != null && user.isAdsEnabled() && isAdEnabled() && user.getSettings().isInterstitialEnabled()) {
            boolean showAd = shouldShowAd(this, user);

            if (showAd) {
                AdManager.cacheInterstitial();
            }

            // With frequency 5, a count of 5 shows the dialog and a count of 4 proceeds. The
            // interstitial is cached whenever shouldShowAd allows, so one can be loaded by a later
            // click.
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL) && showAd && count >= user.getSettings().getInterstitialFrequency()) {
                showTimeoutDialog(clickAction);
            } else {
                try {
                    clickAction.proceed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                clickAction.proceed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * App-wide switch from AppConfig, separate from the user's own isAdsEnabled flag.
     * runAdIfEligible checks both, and onPostCreate checks this one before any banner work.
     */
    protected boolean isAdEnabled() {
        return AppConfig.getInstance().isAdsEnabled(getApplicationContext());
    }

    /**
     * Subclasses return true to skip ad initialisation and every banner lookup, show and hide in
     * this class. Interstitial checks in runAdIfEligible do not read it.
     */
    protected boolean isAdDisabled() {
        return false;
    }

    public boolean isScreenResumed() {
        return resumed;
    }

    /**
     * bannerVisible is set before the check starts. isBannerEligible runs on the background
     * scheduler, and its result is applied on the main thread until ON_DESTROY.
     */
    public void checkBannerEligibility() {
        bannerVisible = true;

        Flowable.fromCallable(() -> isBannerEligible())
                .subscribeOn(RxSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(eligible -> onAdEligibilityResult(eligible), Throwable::printStackTrace);
    }

    /**
     * Needs ads and banners on for the user, a non-empty createdAt and a found bannerView;
     * otherwise the result is false.
     */
    private Boolean isBannerEligible() throws Exception {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.isAdsEnabled() && user.getSettings() != null && user.getSettings().isBannerEnabled()
                && !TextUtils.isEmpty(user.getCreatedAt()) && bannerView != null) {
            long now = Calendar.getInstance().getTime().getTime();
            Date joinDate = DateFormatter.parse(user.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            // Whole hours since createdAt are compared with the banner delay. Integer division
            // truncates, so with a delay of 24 an account 23 h 59 min old gives 23 and fails,
            // while one 30 hours old passes.
            return (now - (joinDate != null ? joinDate.getTime() : 0L)) / DateUtils.HOUR_IN_MILLIS >= user.getSettings().getBannerDelayHours();
        }
        return Boolean.FALSE;
    }

    /**
     * The result arrives later as InboxLeaveConversationEvent. Its handler hides this progress
     * dialog and, when the event carries both user ids, goes on to blockUser.
     */
    public void leaveConversation(int userId, final int targetId) {
        showProgressDialog(false);

        ((TwineApplication) getApplication()).getInboxService().leaveConversation(userId, targetId);
    }

    /**
     * Lets only one delayed callback be pending, so calls within the 3000 ms window add no second
     * loading dialog.
     */
    private boolean adPending;

    /**
     * new Handler() uses the calling thread's looper, so this must be called on a thread that has
     * one, such as the main thread.
     */
    public void scheduleAdDelay() {
        if (adPending) {
            return;
        }

        adPending = true;

        Handler handler = new Handler();
        handler.postDelayed(() -> onAdDelayElapsed(), 3000);
    }

    /**
     * Collects the missing permissions for camera, media or storage (depending on API level) and
     * audio, and requests them together with code 1. onRequestPermissionsResult launches the
     * camera when all of them are granted. If a missing permission was asked before and
     * shouldShowRequestPermissionRationale is false, the settings dialog appears and nothing is
     * requested. With nothing missing, the camera starts at once.
     */
    public void openCamera(BaseAdFragment parentFragment, final int type, boolean autoDeleteEnabled) {
        cameraLauncher = parentFragment;
        cameraType = type;

        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
            if (!PermissionHelper.isFirstRequest(this, Manifest.permission.CAMERA)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionRationale();
                return;
            } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.CAMERA)) {
                PermissionHelper.setFirstRequest(this, Manifest.permission.CAMERA, false);
            }
        }
        // API 33 and later use READ_MEDIA_IMAGES and READ_MEDIA_VIDEO. Older releases use
        // READ_EXTERNAL_STORAGE from API 29 and WRITE_EXTERNAL_STORAGE below that.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                if (!PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    showPermissionRationale();
                    return;
                } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    PermissionHelper.setFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES, false);
                }
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                if (!PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                    showPermissionRationale();
                    return;
                } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                    PermissionHelper.setFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO, false);
                }
            }
        } else {
            // Before API 33 a single storage permission is checked, chosen by SDK level.
            String storagePermission;
            if (Build.VERSION.SDK_INT >= 29) {
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(storagePermission);
                if (!PermissionHelper.isFirstRequest(this, storagePermission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                    showPermissionRationale();
                    return;
                } else if (PermissionHelper.isFirstRequest(this, storagePermission)) {
                    PermissionHelper.setFirstRequest(this, storagePermission, false);
                }
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            if (!PermissionHelper.isFirstRequest(this, Manifest.permission.RECORD_AUDIO)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showPermissionRationale();
                return;
            } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.RECORD_AUDIO)) {
                PermissionHelper.setFirstRequest(this, Manifest.permission.RECORD_AUDIO, false);
            }
        }

        // Any missing permission leads to one request; the camera waits for the result callback.
        if (permissions.size() > 0) {
            // request the missing permissions from the OS
            String[] finalPermissions = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this, finalPermissions, 1);
            // autoDeleteEnabled is stored only on the request path, so the permission callback can
            // pass it and cameraType to launchCamera. The direct path sets both fields inside
            // launchCamera.
            this.autoDeleteEnabled = autoDeleteEnabled;
        } else {
            launchCamera(type, autoDeleteEnabled);
        }
    }

    /**
     * 0 is the type that openCameraDefault passes.
     */
    private int cameraType = 0;
    private boolean autoDeleteEnabled = false;

    /**
     * The camera type and auto-delete flag travel as CAMERA_TYPE and ENABLE_AUTO_DELETE extras,
     * and the launch goes through the fragment's startCamera.
     */
    private void launchCamera(int type, boolean autoDelete) {
        if (cameraLauncher != null) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("CAMERA_TYPE", type);
            intent.putExtra("ENABLE_AUTO_DELETE", autoDelete);
            cameraType = type;
            autoDeleteEnabled = autoDelete;
            cameraLauncher.startCamera(intent);
        }
    }

    /**
     * When AppState wants a dialog, shows the ad loading dialog at once and clears FeedManager's
     * pending-dialog flag. The match handling calls it in each branch.
     */
    public void resetFragmentState() {
        if (AppState.getInstance().shouldShowDialog(this)) {
            showLoadingDialog();
            FeedManager.getInstance().setDialogPending(false);
        }
    }

    /**
     * With an existing conversation, the block starts with leaveConversation, and blockUser runs
     * only after the InboxLeaveConversationEvent handler sees success, which it checks only while
     * resumed. Without a conversation, blockUser runs at once.
     */
    private static void onConfirmBlock(BaseActivity activity, final FeedUser feedUser, View v) {
        final InboxConversation conversation =
                ((TwineApplication) activity.getApplication()).getInboxService().getConversationByUser(feedUser.getInboxUserId());

        if (conversation != null) {
            activity.leaveConversation(feedUser.getId(), feedUser.getInboxUserId());
        } else {
            activity.blockUser(feedUser.getId(), feedUser.getInboxUserId());
        }
    }

    /**
     * Callback of DeferredAction in the hi handler. A click opens the sender's profile through
     * runOnUiThreadAction, so an interstitial may come first, unless that profile is already
     * showing. The notification is marked read in both cases while the screen is not finishing.
     */
    private void handleHiEvent(final ReceivedHiEvent event,
                               final DeferredAction deferredAction) {
        InAppNotifications.showHi(event.getMessage(), event.getPhotoUrl(),
                false, event.getOtherPhotoUrl(),
                new InAppNotifications.Listener() {
                    @Override
                    public void onClick() {
                        if (!isFinishing()) {
                            boolean openProfile = true;
                            if (getActivity() instanceof FeedProfileActivity
                                    && ((FeedProfileActivity) getActivity()).getProfileUserId() == event.getSenderId()) {
                                openProfile = false;
                            }
                            if (openProfile) {
                                runOnUiThreadAction(new BaseClickAction() {
                                    @Override
                                    public void proceed() {
                                        FeedProfileActivity.start(BaseActivity.this, event.getSenderId(), "in_app_notification");
                                    }
                                });
                            }
                            DataAccess.markNotificationRead(event.getNotificationId());
                        }
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
        deferredAction.setOnReady(null);
    }

    /**
     * Returns without further work while permissions are missing, after requestLocationPermissions
     * has asked for them. Results for that request code 2 go to super.onRequestPermissionsResult.
     * With permission, location switched off opens the location prompt, and missing Play services
     * shows Google's resolution dialog.
     */
    public void requestLocation(boolean shouldOverride) {
        if (requestLocationPermissions(shouldOverride)) {
            if (!ForegroundOnlyLocationService.isLocationEnabled(getApplicationContext())) {
                showLocationPrompt();
            } else {
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                int resultCode = api.isGooglePlayServicesAvailable(getActivity());
                if (resultCode != ConnectionResult.SUCCESS) {
                    // Request code 3002 is checked again in onActivityResult, which subscribes to
                    // updates when the dialog returns RESULT_OK.
                    Dialog errorDialog = api.getErrorDialog(this, resultCode, 3002);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                } else {
                    // Without a connected service, the request waits in pendingLocationStart until
                    // onServiceConnected.
                    if (locationService != null) {
                        locationService.subscribeToLocationUpdates();
                    } else {
                        pendingLocationStart = true;
                    }
                }
            }
        }
    }

    public void requestLocationQuietly() {
        requestLocation(false);
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it requests the
     * missing ones with code 2 and returns false. The request goes out even after the rationale
     * dialog is shown, and showRationale false suppresses that dialog.
     */
    protected boolean requestLocationPermissions(boolean showRationale) {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // The rationale appears only when showRationale is true, the permission was asked
            // before, and the system would show no rationale of its own.
            if (showRationale && !PermissionHelper.isFirstRequest(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionRationale();
            } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionHelper.setFirstRequest(this, Manifest.permission.ACCESS_FINE_LOCATION, false);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (showRationale && !PermissionHelper.isFirstRequest(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showPermissionRationale();
            } else if (PermissionHelper.isFirstRequest(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.setFirstRequest(this, Manifest.permission.ACCESS_COARSE_LOCATION, false);
            }
        }
        if (permissions.size() > 0) {
            // request
            String[] finalPermissions = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this, finalPermissions, 2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Ad setup runs on the io scheduler and is disposed on ON_DESTROY. isAdDisabled turns the
     * whole step off.
     */
    protected void initAdCallbacks() {
        if (isAdDisabled()) {
            return;
        }

        Completable.fromAction(() -> initAds())
                .subscribeOn(SchedulerUtils.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe();
    }

    /**
     * shouldShowAd is called once here. On a first run it also stores now as the last ad time, so
     * the interstitial interval is counted from this moment. Any SDK init that AdSdkLoader
     * deferred runs after the callbacks are set.
     */
    private void initAds() throws Exception {
        AdManager.initialize(this, shouldShowAd(this, SessionManager.getInstance().getCurrentUser()));

        Appodeal.setInterstitialCallbacks(new BaseClickAction());
        Appodeal.setBannerCallbacks(new BaseBannerCallback());
        initAdsIfNeeded();
    }

    private void handleNewMatch(final User user, final NewMatchedNotificationEvent event) {
        boolean inConversation = isInConversation(user, getActivity(), event);
        if (inConversation) {
            DataAccess.markNotificationRead(event.getNotificationId());
            resetFragmentState();
        } else if (event.getUserId() == user.getId()
                && event.getInboxUserId() == user.getInboxUserId()) {
            DialogUtils.showMatchedDialog(this, event.getOtherUserId(), event.getOtherInboxUserId(),
                    event.getPhotoUrl(), () -> resetFragmentState());
            DataAccess.markNotificationRead(event.getNotificationId());
        } else {
            resetFragmentState();
            if (!TextUtils.isEmpty(event.getMessage())) {
                InAppNotifications.showWithImage(
                        event.getMessage(), "",
                        event.getPhotoUrl(), false,
                        R.drawable.tw_in_app_matched_icon,
                        new InAppNotifications.Listener() {
                            @Override
                            public void onClick() {
                                boolean openProfile = true;
                                if (getActivity() instanceof FeedProfileActivity) {
                                    FeedProfileActivity activity = (FeedProfileActivity) getActivity();
                                    if (activity.getProfileUserId() == event.getUserId()) {
                                        openProfile = false;
                                    }
                                }
                                if (openProfile) {
                                    runOnUiThreadAction(new BaseClickAction() {
                                        @Override
                                        public void proceed() {
                                            FeedProfileActivity.start(getActivity(),
                                                    event.getUserId(), "in_app_notification");
                                        }
                                    });
                                }
                                DataAccess.markNotificationRead(event.getNotificationId());
                            }

                            @Override
                            public void onTimeout() {

                            }
                        });
            }
        }

        int matchedUserId;
        int matchedInboxUserId;
        // The match is whichever side of the event is not me. With my id 7, an event user 7 and
        // other user 12 give 12; an event user 12 with other user 7 also gives 12.
        boolean isMineFirst = user.getId() == event.getUserId();
        matchedUserId = (isMineFirst) ? event.getOtherUserId() : event.getUserId();
        matchedInboxUserId = (isMineFirst) ? event.getOtherInboxUserId() : event.getInboxUserId();

        if (getActivity() instanceof FeedProfileActivity) {
            FeedProfileActivity activity = (FeedProfileActivity) getActivity();
            activity.onMatched(matchedUserId, matchedInboxUserId);
        }
    }

    /**
     * onReady callback of the DeferredAction created in the match handler. MyFanMatchedEvent is
     * posted after the match UI.
     */
    private void onMatchProcessed(User user, NewMatchedNotificationEvent event) {
        handleNewMatch(user, event);
        EventBus.getDefault().post(new MyFanMatchedEvent());
    }

    private static void onConfirmUnblock(BaseActivity baseActivity, final FeedUser feedUser, View v) {
        baseActivity.unblockUser(feedUser.getId(), feedUser.getInboxUserId());
    }

    /**
     * Set when the charm limit dialog is shown and cleared 3 seconds later, so repeated taps
     * within that window show one dialog.
     */
    private final AtomicBoolean sayHiInFlight = new AtomicBoolean(false);

    /**
     * Runs any SDK initialisation that AdSdkLoader reports as pending, and does nothing otherwise.
     */
    protected void initAdsIfNeeded() {
        if (AdSdkLoader.isInitPending()) {
            AdSdkLoader.runPendingInit();
        }
    }

    /**
     * Not cancelable, so back cannot dismiss it. The dialog holds clickAction, and its timeout
     * listener records the ad as shown.
     */
    private void showTimeoutDialog(BaseClickAction clickAction) {
        TimeoutDialogFragment dialogFragment = TimeoutDialogFragment.newInstance(
                2000L
        );
        dialogFragment.setCancelable(false);
        dialogFragment.setOnTimeoutListener(() -> recordAdShown());
        dialogFragment.setClickAction(clickAction);
        dialogFragment.show(getSupportFragmentManager(), TimeoutDialogFragment.class.getName());
    }

    /**
     * powerAccountNotified lets the notice be posted once per activity instance, even if several
     * power_account broadcasts arrive.
     */
    public void notifyPowerAccount() {
        if (!powerAccountNotified) {
            powerAccountNotified = true;
            EventBusHelper.getDefault().post(new PowerAccountNotification());
        }
    }

    /**
     * Returns false with no user, an empty createdAt, or an account younger than adFreeHours.
     * Otherwise it returns true once whole hours since lastAdTime reach interstitialIntervalHours.
     * With the last ad at 10:00 and an interval of 2, it returns false at 11:59 and true at 12:00.
     */
    protected boolean shouldShowAd(Context context, User user) {
        boolean showAd = false;
        if (user != null) {
            Date date = Calendar.getInstance().getTime();
            long dateTime = date.getTime();

            // With no stored time, now is written first, so the first check sees a gap of 0 hours.
            if (!AppConfig.getInstance().hasLastAdTime(context)) {
                AppConfig.getInstance().setLastAdTime(context, dateTime);
            }

            long lastAdTime = AppConfig.getInstance().getLastAdTime(context);

            if (!TextUtils.isEmpty(user.getCreatedAt())) {
                Date userDate = DateFormatter.parse(user.getCreatedAt(),
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                long join = 0;
                if (userDate != null) {
                    join = userDate.getTime();
                }

                // Whole hours since the account was created; adFreeHours 48 keeps ads off until
                // hour 48.
                long hour = (dateTime - join) / DateUtils.HOUR_IN_MILLIS;
                if (hour < user.getSettings().getAdFreeHours()) {
                    return false;
                }

                // The hour gap is cast to int before it is compared with the interval.
                int adDeltaHour = (int) ((dateTime - lastAdTime) / DateUtils.HOUR_IN_MILLIS);
                showAd = adDeltaHour >= user.getSettings().getInterstitialIntervalHours();
            }

        }
        return showAd;
    }

    /**
     * A false result goes through hideBannerAd, which also clears bannerVisible once the SDK is
     * initialised, so onResume keeps the banner hidden.
     */
    private void onAdEligibilityResult(Boolean bannerEligible) throws Exception {
        if (bannerEligible) {
            showBannerAd();
        } else {
            hideBannerAd();
        }
    }

    private void showBannerAd() {
        if (isAdDisabled()) {
            return;
        }

        if (Appodeal.isInitialized(Appodeal.BANNER)) {
            // bannerVisible gates showing. Once hideBannerAd clears it, onResume keeps the banner
            // hidden until checkBannerEligibility sets it again.
            if (bannerVisible) {
                if (bannerView != null) {
                    bannerView.setVisibility(View.VISIBLE);
                    Appodeal.setBannerViewId(bannerView.getId());
                    Appodeal.show(this, Appodeal.BANNER_VIEW);
                }
            }
        }
    }

    /**
     * Does nothing until the banner SDK reports initialised, so bannerVisible keeps its earlier
     * value in that case.
     */
    public void hideBannerAd() {
        if (isAdDisabled()) {
            return;
        }

        if (Appodeal.isInitialized(Appodeal.BANNER)) {
            bannerVisible = false;
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
                Appodeal.hide(this, Appodeal.BANNER_VIEW);
            }
        }
    }

    protected void hideBanner() {
        if (isAdDisabled()) {
            return;
        }

        // Dropping the view reference also makes isBannerEligible return false. onResume
        // looks up adView again if it is still in the layout.
        bannerView = null;
        AdManager.destroyBanner();
    }

    /**
     * Layouts without R.id.adView leave bannerView null, and the banner calls then do nothing.
     */
    protected void findBannerView() {
        if (isAdDisabled()) {
            return;
        }

        bannerView = findViewById(R.id.adView);
    }

    /**
     * Runs on the scheduling thread's looper 3000 ms after scheduleAdDelay. Clearing adPending
     * first lets the next interaction schedule a new delay. The dialog is skipped while the screen
     * is finishing or when FeedManager reports one already shown.
     */
    private void onAdDelayElapsed() {
        adPending = false;

        if (!isFinishing() && !FeedManager.getInstance().isDialogShown()) {
            showLoadingDialog();
        }
    }

    /**
     * commitAllowingStateLoss lets this run after onSaveInstanceState, where commit would throw.
     * The dialog may then be missing after a restore.
     */
    protected void showLoadingDialog() {
        AdLoadingDialog loadingDialog = new AdLoadingDialog();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(loadingDialog, null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Created on the first show and reused by later shows, hides and dismisses for this activity.
     */
    private ProgressDialog progressDialog;

    public void showProgressDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    /**
     * Same steps as showProgressDialog inside a catch-all for Throwable, so a failure while
     * showing is printed instead of thrown.
     */
    public void showProgressDialogSafely(boolean cancelable) {
        if (isFinishing()) {
            return;
        }

        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
                progressDialog.setCancelable(cancelable);
            }
            progressDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        if (isFinishing()) {
            return;
        }

        try {
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as hideProgressDialog, except that it catches Throwable instead of Exception.
     */
    public void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }

        try {
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for navigation clicks. It posts runAdOrContinue to the main thread, where the
     * interstitial counter is raised and the ad decision is made. The lock covers only the
     * posting, not the later run.
     */
    public synchronized void runOnUiThreadAction(final BaseClickAction clickAction) {
        runOnUiThread(() -> runAdOrContinue(clickAction));
    }

    /**
     * Passed to LocationPromptFragment.newInstance; setFragmentFlag sets it.
     */
    protected boolean fragmentFlag = false;

    /**
     * For an ad-enabled user with settings, outside the splash screen, the stored click count is
     * raised and saved before the check, e.g. 3 becomes 4 and 4 goes to runAdIfEligible.
     * recordAdShown sets it back to 0. Other users proceed without counting.
     */
    private void runAdOrContinue(BaseClickAction clickAction) {
        User user = SessionManager.getInstance().getCurrentUser();

        if (user != null && user.isAdsEnabled()
                && user.getSettings() != null
                && !(getActivity() instanceof SplashScreenActivity)) {
            int adCount = AppConfig.getInstance().getInterstitialCount(getApplicationContext()) + 1;
            AppConfig.getInstance().setInterstitialCount(getApplicationContext(), adCount);
            runAdIfEligible(adCount, clickAction);
        } else {
            try {
                clickAction.proceed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onUploadClick(View v) {
        openUploadOrWait();
    }

    /**
     * Does nothing without a logged-in user. Otherwise it marks the feed user reminded and takes
     * the remind cost from the in-memory credits before the request; onHiSent saves the result and
     * onHiFailed refunds it.
     */
    public void sendHi(final FeedUser feedUser, final String feedContext) {
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        if (!feedUser.isReminded()) {
            feedUser.setReminded(true);
            FeedManager.getInstance().updateFeedUser(feedUser);
        }

        // Credits 40 with a remind cost of 5 become 35 at once.
        user.setCredits(user.getCredits() - user.getSettings().getCosts().getRemindCost());

        ApiClient.getInstance().remind(feedUser.getId())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onHiSent(user, feedUser, feedContext),
                        e -> onHiFailed(user, feedUser, feedContext, e));

        if (AppState.getInstance().shouldShowDialog(this)) {
            scheduleAdDelay();
        }
    }

    /**
     * While a media upload is running, shows a wait message instead of opening the media screen.
     */
    public void openUploadOrWait() {
        if (TwineApplication.getInstance().isUploadingMedia()) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.tw_setting_upload_waiting_message), null);
        } else {
            openMyMedia();
        }
    }

    /**
     * Returns true when it showed the rationale dialog or sent a request with code 3, and false
     * when the needed media access is already granted. Only one permission is handled per call.
     */
    public boolean requestMediaPermissions() {
        List<String> permissions = new ArrayList<>();

        // On API 33 and later, video is checked only when images are already granted, so a user
        // missing both is asked for images first.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                if (!PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    showPermissionRationale();
                    return true;
                } else {
                    if (PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        PermissionHelper.setFirstRequest(this, Manifest.permission.READ_MEDIA_IMAGES, false);
                    }

                    // request
                    String[] finalPermissions = permissions.toArray(new String[permissions.size()]);
                    ActivityCompat.requestPermissions(this, finalPermissions, 3);
                    return true;
                }
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                if (!PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                    showPermissionRationale();
                    return true;
                } else {
                    if (PermissionHelper.isFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                        PermissionHelper.setFirstRequest(this, Manifest.permission.READ_MEDIA_VIDEO, false);
                    }

                    // request
                    String[] finalPermissions = permissions.toArray(new String[permissions.size()]);
                    ActivityCompat.requestPermissions(this, finalPermissions, 3);
                    return true;
                }
            }
        } else {
            String storagePermission;
            if (Build.VERSION.SDK_INT >= 29) {
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(storagePermission);
                if (!PermissionHelper.isFirstRequest(this, storagePermission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                    showPermissionRationale();
                    return true;
                } else {
                    if (PermissionHelper.isFirstRequest(this, storagePermission)) {
                        PermissionHelper.setFirstRequest(this, storagePermission, false);
                    }

                    // request
                    String[] finalPermissions = permissions.toArray(new String[permissions.size()]);
                    ActivityCompat.requestPermissions(this, finalPermissions, 3);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The inbox service is told before the API call. Both outcomes hide the progress dialog and
     * post an UnblockUserEvent with the user id.
     */
    public void unblockUser(final int userId, final int targetId) {
        showProgressDialog(false);
        TwineApplication.getInstance().getInboxService().unblockUser(userId, targetId);

        ApiClient.getInstance().unblockUser(userId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onUnblockSuccess(userId),
                        e -> onUnblockFailed(userId, e));
    }

    /**
     * The inbox side goes first, then the API, then applyBlockLocally on io, with the results on
     * the main thread. A silent block shows no progress or messages and uses
     * ScopeProvider.UNBOUND, so it completes even after this screen is destroyed; a visible one is
     * disposed on ON_DESTROY.
     */
    public void blockUser(final int userId, final int targetId, final boolean silent) {
        if (!silent) {
            showProgressDialog(false);
        }
        TwineApplication.getInstance().getInboxService().blockUser(userId, targetId);

        // andThen runs the local changes only after the server call completes, so a failed call
        // leaves blockedUserIds, the feed and notifications as they were.
        ApiClient.getInstance().blockUser(userId)
                .andThen(Completable.fromCallable(() -> applyBlockLocally(userId, targetId)).subscribeOn(SchedulerUtils.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(!silent
                        ? AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)
                        : ScopeProvider.UNBOUND))
                .subscribe(() -> onBlockSuccess(userId, silent, targetId),
                        e -> onBlockFailed(silent, e));
    }

    /**
     * Runs on io. It adds the id to blockedUserIds if absent, hides the cached feed user from the
     * feed, deletes that user's notifications and removes the conversation with targetId. The
     * return value exists for fromCallable, which ignores it.
     */
    private Object applyBlockLocally(int userId, int targetId) throws Exception {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && !ArrayUtils.contains(user.getBlockedUserIds(), userId)) {
            int[] blockedIds = user.getBlockedUserIds() != null ? user.getBlockedUserIds() : new int[0];
            // the newly blocked user goes first
            int[] updatedIds = new int[blockedIds.length + 1];
            // Copying to index 1 leaves index 0 for the new id: [4, 9] plus 7 becomes [7, 4, 9].
            System.arraycopy(blockedIds, 0, updatedIds, 1, blockedIds.length);
            updatedIds[0] = userId;
            user.setBlockedUserIds(updatedIds);
            SessionManager.getInstance().saveUser(user);
        }
        FeedUser feedUser = DataAccess.getFeedUserByIdSync(String.valueOf(userId));
        if (feedUser != null) {
            feedUser.setShowInFeed(false);
            FeedManager.getInstance().saveFeedUserAndSync(feedUser, false);
        }
        clearNotificationsFor(userId);
        removeConversation(targetId);
        return null;
    }

    /**
     * FeedManager drops the user, and RemoveFeedUserEvent carries both the user id and the inbox
     * id for listeners.
     */
    private void onBlockSuccess(int userId, boolean silent, int targetId) throws Exception {
        hideProgressDialog();
        FeedManager.getInstance().onUserBlocked(userId);
        if (!silent) {
            DialogUtils.showToast(this, getString(R.string.tw_block_successful), Toast.LENGTH_SHORT);
        }
        postRemoveFeedUser(userId, targetId);
    }

    /**
     * A silent block only hides the (never shown) progress dialog; a visible one shows the
     * handler's message, falling back to the block-failed string.
     */
    private void onBlockFailed(boolean silent, Throwable e) throws Exception {
        hideProgressDialog();
        if (!silent) {
            String message = TwineApplication.getInstance().getErrorHandler()
                    .getErrorMessage(e, getString(R.string.tw_block_failed));
            DialogUtils.showErrorDialog(getActivity(), message, null);
        }
    }

    private void postRemoveFeedUser(int userId, int targetId) {
        RemoveFeedUserEvent removeEvent = new RemoveFeedUserEvent();
        removeEvent.setUserId(userId);
        removeEvent.setInboxUserId(targetId);
        EventBus.getDefault().post(removeEvent);
    }

    public void blockUser(int userId, int targetId) {
        blockUser(userId, targetId, false);
    }

    /**
     * Chooses unblock or block by whether the feed user's id is in the current user's
     * blockedUserIds. Nothing is sent until the user confirms.
     */
    public void confirmBlockToggle(final FeedUser feedUser) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && feedUser != null) {
            if (ArrayUtils.contains(user.getBlockedUserIds(), feedUser.getId())) {
                DialogUtils.showConfirmDialog(this, "", getString(R.string.tw_confirm_unblock_user),
                        view -> onConfirmUnblock(this, feedUser, view), null);
            } else {
                DialogUtils.showConfirmDialog(this, "", getString(R.string.tw_confirm_block_user),
                        view -> onConfirmBlock(this, feedUser, view), null);
            }
        }
    }

    /**
     * A say-hi is sent as a charm with charm_option in the options map; the remind path is sendHi.
     */
    public void sayHi(FeedUser feedUser, String charmOption, final String feedContext) {
        Map<String, Object> options = new HashMap<>();
        options.put("charm_option", charmOption);

        sendCharm(feedUser, options, feedContext);
    }

    /**
     * The charmed flag and FeedManager update happen first, only when not already charmed. The
     * charm cost is taken from the in-memory credits before the request; onCharmSent saves it and
     * onCharmFailed refunds it.
     */
    public void sendCharm(final FeedUser feedUser, Map<String, Object> options, final String feedContext) {
        if (!feedUser.isCharmed()) {
            feedUser.setCharmed(true);
            FeedManager.getInstance().updateFeedUser(feedUser);
            FeedManager.getInstance().notifyFeedUserUpdated(feedUser);
        }

        final User user = SessionManager.getInstance().getCurrentUser();
        // Counts up to 10 may charm; 11, as set after a max_charm_per_receiver error, shows the
        // limit error. A null user also takes the error branch.
        if (user != null && user.getCharmCount(feedUser.getId()) <= 10) {
            // update ui
            user.setCredits(user.getCredits() - user.getSettings().getCosts().getCharmCost());

            ApiClient.getInstance().sendCharm(feedUser.getId(), options)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(response -> onCharmSent(user, feedUser, feedContext, response),
                            e -> onCharmFailed(user, feedUser, e));

            if (AppState.getInstance().shouldShowDialog(this)) {
                scheduleAdDelay();
            }
        } else {
            // compareAndSet succeeds for the first tap only, so a second tap before the reset
            // shows no second dialog.
            if (sayHiInFlight.compareAndSet(false, true)) {
                DialogUtils.showErrorDialog(this,
                        getString(R.string.tw_say_hi_user_limit_error), null);
                scheduleSayHiReset();
            }
        }
    }

    /**
     * Single.timer runs on RxJava's computation scheduler. The AtomicBoolean makes the reset from
     * that thread visible to the main thread.
     */
    private void scheduleSayHiReset() {
        Single.timer(3, TimeUnit.SECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(timer -> resetSayHiLock(timer));
    }

    private void resetSayHiLock(Long timer) throws Exception {
        sayHiInFlight.set(false);
    }

    /**
     * Adds a new prompt under the fragment's simple class name. commitAllowingStateLoss lets this
     * run after the state is saved.
     */
    public void showLocationPrompt() {
        locationPromptFragment = LocationPromptFragment.newInstance(false, false, fragmentFlag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(locationPromptFragment, LocationPromptFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * No optimistic change is made; the feed user is reset only in onRewindSuccess, and errors go
     * to ViewUtils.handleApiError.
     */
    public void rewindUser(final FeedUser feedUser, final String feedContext) {
        ApiClient.getInstance().rewind(feedUser.getId())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(response ->
                                onRewindSuccess(feedUser, feedContext, response),
                        e -> reportError(e));
    }

    private void reportError(Throwable e) throws Exception {
        ViewUtils.handleApiError(this, e);
    }

    /**
     * Going through runOnUiThreadAction counts opening the media screen as a click for
     * interstitials.
     */
    public void openMyMedia() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                startActivity(new Intent(BaseActivity.this, MyProfileMediasActivity.class));
            }
        });
    }

    /**
     * The prompt's upload click goes through openUploadOrWait, so an upload in progress shows the
     * wait message.
     */
    public void showUploadPrompt() {
        UploadPromptFragment prompt = new UploadPromptFragment();
        prompt.setOnUploadClickListener(v -> onUploadClick(v));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(prompt, UploadPromptFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns at once for a null feed user. Otherwise it marks the user as having interacted even
     * when no like is sent.
     */
    public void sendFeedAction(FeedUser feedUser, Map<String, Object> options,
                               final boolean disableAd, final String feedContext) {
        if (feedUser == null) {
            return;
        }
        AppState.getInstance().setInteracted(this, true);
        // An already-liked user is skipped, so a second tap sends no second request.
        if (SessionManager.getInstance().getCurrentUser() != null && !feedUser.isLiked()) {
            sendInteraction(feedUser, options, disableAd, feedContext);
        }
    }

    /**
     * Same as sendFeedAction with null options, which are passed on to ApiClient.like as they are.
     */
    public void sendFeedActionDefault(FeedUser feedUser, final boolean disableAd, final String feedContext) {
        sendFeedAction(feedUser, null, disableAd, feedContext);
    }

    public void openCameraDefault(BaseAdFragment parentFragment, boolean autoDeleteEnabled) {
        openCamera(parentFragment, 0, autoDeleteEnabled);
    }

    private boolean powerAccountNotified = false;

    public void setFragmentFlag(boolean fromFragment) {
        fragmentFlag = fromFragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 3002 is the request code given to the Play services error dialog in requestLocation. A place
     * picked from the location prompt arrives in the place extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3002
                && resultCode == Activity.RESULT_OK) {
            if (locationService != null) {
                locationService.subscribeToLocationUpdates();
            }
        } else if (requestCode == LocationPromptFragment.REQUEST_PLACE && resultCode == Activity.RESULT_OK && data != null) {
            savePlace((Place) data.getSerializableExtra("place"));
        }
    }

    /** A place entered at the location prompt becomes the user's location, on the server and as the Me tab's label. */
    private void savePlace(Place place) {
        // AppConfig is written and FetchingLocationEvent posted before the user check, so the
        // place is kept locally even with nobody logged in.
        AppConfig.getInstance().setLocation(getApplicationContext(), place.getName());
        AppConfig.getInstance().setLatitude(getApplicationContext(), place.getLatitude());
        AppConfig.getInstance().setLongitude(getApplicationContext(), place.getLongitude());
        EventBus.getDefault().post(new FetchingLocationEvent(false));
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;
        user.setPlace(place.getName(), place.getLatitude(), place.getLongitude());
        SessionManager.getInstance().saveUser(user);
        // The user is saved locally before the server update, and a failed update goes to
        // ViewUtils.handleApiError.
        ApiClient.getInstance().updateUser(user.getId(), user)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(saved -> { }, e -> reportError(e));
    }

    /**
     * super.onCreate and setupContent run inside the try, so an out-of-memory or inflate error
     * while building the layout is sent to Crashlytics and the app restarts. In that case the bus,
     * connectivity and receiver steps are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setupContent(savedInstanceState);

            // EventBus throws if a subscriber registers twice, so the check protects against a
            // repeated registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            ConnectivityUtil.register(this);
            IntentFilter systemFilter = new IntentFilter();
            systemFilter.addAction("NOTIFY_NEW_SYSTEM_MESSAGE");
            systemFilter.addAction("NOTIFY_MEDIA_REJECTED");
            LocalReceiverLifecycleAware aware = new LocalReceiverLifecycleAware(
                    this, new LocalReceiverLifecycleAware.ReceiverWrapper(
                    systemReceiver, systemFilter));
            getLifecycle().addObserver(aware);
        } catch (OutOfMemoryError | InflateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            ViewUtils.restartApp();
        }
    }

    /**
     * Stops updates held by the service. Unbinding was already queued in onStop.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationService != null) {
            locationService.unsubscribeToLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * Only a resumed screen reacts. handleHiEvent runs after DeferredAction has handled both photo
     * URLs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ReceivedHiEvent event) {
        if (isScreenResumed()) {
            final DeferredAction deferredAction = new DeferredAction();
            deferredAction.setOnReady(() -> handleHiEvent(event, deferredAction));
            deferredAction.loadImages(this, event.getPhotoUrl(), event.getOtherPhotoUrl());
        }
    }

    /**
     * onPostCreate follows onCreate and onStart, so the layout from setupContent is in place for
     * the adView lookup. It runs only when ads are enabled app-wide.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isAdEnabled()) {
            findBannerView();
            checkBannerEligibility();
        }
    }

    /**
     * SRC_IN keeps each icon's shape and replaces its colour with the navigation icon colour.
     * Items without an icon are skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retVal = super.onPrepareOptionsMenu(menu);
        int iconColor = ContextCompat.getColor(getActivity(), R.color.tw_navigationIconColor);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
            }
        }
        return retVal;
    }

    /**
     * Only code 1, from openCamera, is handled here; codes 2 and 3 go to super. An empty result
     * array means the request was cancelled and is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {

                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                if (granted) {
                    // permission was granted, do your camera-related task
                    launchCamera(cameraType, autoDeleteEnabled);
                } else {
                    showPermissionRationale();
                }

            } else {
                // If request is cancelled, the result arrays are empty.
                showPermissionRationale();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Confirming opens the app's settings screen; cancelling just closes the dialog.
     */
    private void showPermissionRationale() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.tw_recommend_user_allow_permissions),
                v -> onPermissionRetry(v), v -> noOp(v));
    }

    private static void noOp(View v) {
        // no-op, let user dismiss
    }

    private void onPermissionRetry(View v) {
        // send the user to the app settings to grant the permissions
        ViewUtils.openAppSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // An account the server banned opens the banned screen at each start.
        User bannedUser = SessionManager.getInstance().getCurrentUser();
        // Posting BannedEvent lets the resumed handler open BannedActivity and finish this screen.
        // BannedActivity itself is excluded so it does not relaunch itself.
        if (bannedUser != null && bannedUser.getId() == AppConfig.getInstance().getBannedUserId(this) && !(this instanceof BannedActivity)) {
            EventBus.getDefault().post(new BannedEvent());
        }
        // Banner errors are caught and printed, so they cannot stop onResume.
        try {
            if (!isAdDisabled()) {
                if (isAdEnabled()) {
                    // A view dropped by hideBanner, or never found because onPostCreate skipped
                    // it, is looked up again here.
                    if (bannerView == null) {
                        bannerView = findViewById(R.id.adView);
                    }

                    if (bannerView != null) {
                        if (bannerVisible) {
                            showBannerAd();
                        } else {
                            hideBannerAd();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every resource read by this activity goes through the context wrapped with the app locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleUtils.wrapContext(newBase));
    }

    /**
     * On API 25 and below, the locale is also applied to the override configuration before it is
     * passed to super.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= 25) {
            AppLocaleUtils.applyLocale(this, overrideConfiguration);
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Binding is queued on the io scheduler and disposed on ON_DESTROY. The ServiceConnection
     * callbacks arrive on the main thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Completable.fromAction(() -> bindLocationService())
                .subscribeOn(SchedulerUtils.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe();
    }

    /**
     * Unbinding is queued on io before super.onStop. unbindLocationService checks serviceBound, so
     * a screen that never bound does nothing.
     */
    @Override
    protected void onStop() {
        Completable.fromAction(() -> unbindLocationService())
                .subscribeOn(SchedulerUtils.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe();
        super.onStop();
    }

    /**
     * For NOTIFY_NEW_SYSTEM_MESSAGE, an n_type of power_account posts the one-time power-account
     * notice, and other types show the message with the system icon. NOTIFY_MEDIA_REJECTED shows
     * the message with the rejected-media icon. Actions and n_type are matched case-insensitively,
     * and an empty message shows nothing.
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "NOTIFY_NEW_SYSTEM_MESSAGE".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    String nType = bundle.getString("n_type");
                    if (!TextUtils.isEmpty(message)) {
                        if ("power_account".equalsIgnoreCase(nType)) {
                            notifyPowerAccount();
                        } else {
                            InAppNotifications.show(message,
                                    R.drawable.tw_in_app_system_message_icon, null);
                        }
                    }
                }
            } else if (intent != null && "NOTIFY_MEDIA_REJECTED".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        InAppNotifications.show(message,
                                R.drawable.media_rejected, null);
                    }
                }
            }
        }
    };

    /**
     * The no-network dialog is looked up under NoNetworkDialogFragment's class name. Reconnecting
     * dismisses it, allowing state loss.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName());
            if (fragment instanceof NoNetworkDialogFragment) {
                ((NoNetworkDialogFragment) fragment).dismissAllowingStateLoss();
            }
        } else {
            // A dialog already present stops a second one, so repeated network drops leave a
            // single dialog.
            if (getSupportFragmentManager().findFragmentByTag(NoNetworkDialogFragment.class.getName()) != null) {
                return;
            }

            DialogUtils.showNoNetworkDialog(this, getString(R.string.tw_no_network));
        }
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Needs the resumed flag, a logged-in user, at least one message and a layout with
     * R.id.layoutContent. It is skipped when this conversation is already open in
     * InboxConversationActivity. The newest message not marked deleted is summarised, the
     * notification row is written on io, and the banner is shown on the main thread.
     */
    public void showInboxNotification(InboxConversation conversation) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (resumed && conversation != null && user != null && (conversation.getMessages() != null)
                && (conversation.getMessages().size() > 0)
                && this.findViewById(R.id.layoutContent) != null
                && (!(getActivity() instanceof InboxConversationActivity)
                || ((InboxConversationActivity) getActivity()).getConversation() == null
                || ((InboxConversationActivity) getActivity()).getConversation().getId() != conversation.getId())) {
            ArrayList<InboxMessage> messages = conversation.getMessages();
            InboxUser inboxUser = ((TwineApplication) getApplication()).getInboxService().getOtherUser(conversation);
            String otherName = "";
            String otherPhoto = inboxUser != null ? inboxUser.getAvatarUrl() : "";
            // The name stays empty unless the other inbox user exists with a non-zero id; the
            // conversation title wins over that user's name.
            if (inboxUser != null && inboxUser.getId() != 0) {
                if (conversation.getTitle() != null) {
                    otherName = conversation.getTitle();
                } else if (!TextUtils.isEmpty(inboxUser.getName())) {
                    otherName = inboxUser.getName();
                }
            }

            // latest message that is not a deleted one
            InboxMessage message = null;
            for (int index = messages.size() - 1; index >= 0; index--) {
                InboxMessage messageTemp = messages.get(index);
                // A message counts as deleted only when its delete type is positive and deletedAt
                // is set.
                if (!(messageTemp.getDeleteType() > 0 && messageTemp.getDeletedAt() != 0L)) {
                    message = messageTemp;
                    break;
                }
            }

            String text = null;
            if (message != null) {
                if (message.getSender() != null && (message.getSender().getUserId() == user.getId()
                        || message.getSender().getInboxUserId() == user.getInboxUserId())) {
                    return;
                }
                // The literal match text is replaced by the localised string.
                if ("You two have been matched!".equalsIgnoreCase(message.getText())) {
                    text = this.getString(R.string.inbox_message_you_two_have_been_matched);
                } else if (TextUtils.isEmpty(message.getStickerUrl()) && !"giphy".equals(message.getMessageType())) {
                    text = message.getText();
                }
                boolean sentByMe = message.getSender() != null && message.getSender().getInboxUserId() == user.getInboxUserId();
                // A text message with an attached photo or a parsable video link shows the
                // received-attachment string instead of its text. Messages with no text pick a
                // string by media type, checked in the order photo, audio, video, sticker, GIF.
                if (!TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(message.getAttachedPhotoUrl())) {
                        text = this.getResources()
                                .getString(R.string.inbox_conversation_message_photo_attached_received);
                    } else if (MediaUtils.parseVideoUrl(text) != null) {
                        text = this.getResources()
                                .getString(R.string.inbox_conversation_message_video_attached_received);
                    }
                } else if (TextUtils.isEmpty(message.getStickerUrl()) && message.getImage() != null
                        && (!TextUtils.isEmpty(message.getLocalImagePath()) || !TextUtils.isEmpty(message.getImage().getUrl()))) {
                    text = sentByMe
                            ? this.getResources().getString(R.string.inbox_conversation_message_photo_attached_sent)
                            : this.getResources().getString(R.string.inbox_conversation_message_photo_attached_received);
                } else if (message.getAudio() != null && !TextUtils.isEmpty(message.getAudio().getUrl())) {
                    text = sentByMe
                            ? this.getResources().getString(R.string.inbox_conversation_message_audio_attached_sent)
                            : this.getResources().getString(R.string.inbox_conversation_message_audio_attached_received);
                } else if (message.getVideo() != null && !TextUtils.isEmpty(message.getVideo().getUrl())) {
                    text = sentByMe
                            ? this.getResources().getString(R.string.inbox_conversation_message_video_attached_sent)
                            : this.getResources().getString(R.string.inbox_conversation_message_video_attached_received);
                } else if (!TextUtils.isEmpty(message.getStickerUrl())) {
                    text = sentByMe
                            ? this.getResources().getString(R.string.inbox_conversation_message_sticker_attached_sent)
                            : this.getResources().getString(R.string.inbox_conversation_message_sticker_attached_received);
                } else if ("giphy".equals(message.getMessageType())) {
                    text = sentByMe
                            ? this.getResources().getString(R.string.inbox_conversation_message_gif_attached_sent)
                            : this.getResources().getString(R.string.inbox_conversation_message_gif_attached_received);
                }
            }
            // A message without a sender produces no row and no banner.
            if (message != null && message.getSender() != null) {
                Notification receivedMessageNotification = new Notification();
                receivedMessageNotification.setConversationId(conversation.getId());
                receivedMessageNotification.setCreatedAt(System.currentTimeMillis());
                Notification.ReceivedMessageInfo info = new Notification.ReceivedMessageInfo(
                        conversation.getId(),
                        message.getSender().getUserId(), message.getSender().getInboxUserId(), otherName, text, otherPhoto
                );
                receivedMessageNotification.setInfo(info);

                // The lookup and save run on io, the banner on the main thread, and errors go to
                // ErrorLogger; the chain is disposed on ON_DESTROY.
                Single.just(conversation.getId())
                        .map(conversationId -> findMessageNotification(conversationId))
                        .flatMap(result -> handleReceivedMessage(receivedMessageNotification, info, result))
                        .subscribeOn(SchedulerUtils.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                                .from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(id -> showMessageNotification(info, id), ErrorLogger::log);
            }
        }
    }

    /**
     * Message rows are found by the conversation id used as a group id. A missing row becomes an
     * empty Optional for handleReceivedMessage.
     */
    private static Optional findMessageNotification(Integer conversationId) throws Exception {
        return Optional.ofNullable(DataAccess.getNotificationByGroupIdSync(conversationId.longValue()));
    }

    /**
     * A null error shows nothing. The already-unblocked string is passed to getErrorMessage along
     * with the error.
     */
    public void showUnblockError(final Throwable e) {
        if (e != null) {
            String message = TwineApplication.getInstance().getErrorHandler().getErrorMessage(e,
                    getString(R.string.tw_already_unblocked_user));
            DialogUtils.showErrorDialog(this, message, null);
        }
    }

    /**
     * Acts only while resumed and when the event has a message. A click goes through
     * runOnUiThreadAction, opens MyFansActivity unless it is already showing, and marks the
     * notification read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NewFanNotificationEvent event) {
        if (resumed) {
            if (!TextUtils.isEmpty(event.getMessage())) {
                InAppNotifications.show(event.getMessage(), R.drawable.ic_heart_filled, new InAppNotifications.Listener() {
                    @Override
                    public void onClick() {
                        runOnUiThreadAction(new BaseClickAction() {
                            @Override
                            public void proceed() {
                                if (!(getActivity() instanceof MyFansActivity)) {
                                    startActivity(MyFansActivity.createIntent(getActivity(), "in_app_notification"));
                                }
                                DataAccess.markNotificationRead(event.getNotificationId());
                            }
                        });

                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        }
    }

    /**
     * Drops the event when the screen is not resumed or when it repeats the last handled match.
     * The matched id is added to the user, FeedManager is told, and that user's cached row is
     * deleted before the UI waits on DeferredAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NewMatchedNotificationEvent event) {
        if (!resumed) {
            return;
        }

        // Equality of all four ids marks a repeat; an event for the same pair with any id changed
        // is handled again.
        if (lastMatchedEvent != null
                && lastMatchedEvent.getUserId() == event.getUserId()
                && lastMatchedEvent.getOtherUserId() == event.getOtherUserId()
                && lastMatchedEvent.getInboxUserId() == event.getInboxUserId()
                && lastMatchedEvent.getOtherInboxUserId() == event.getOtherInboxUserId()) {
            return;
        }

        // The event is stored before the user check, so it counts as handled even with no
        // logged-in user.
        lastMatchedEvent = event;
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (event.getUserId() == user.getId()
                    && event.getInboxUserId() == user.getInboxUserId()) {
                user.addMatchedUserId(event.getOtherUserId());
                FeedManager.getInstance().onUserMatched(event.getOtherUserId());
                DataAccess.deleteUsersAsync(Collections.singletonList(event.getOtherUserId()));
            } else {
                user.addMatchedUserId(event.getUserId());
                FeedManager.getInstance().onUserMatched(event.getUserId());
                DataAccess.deleteUsersAsync(Collections.singletonList(event.getUserId()));
            }
            SessionManager.getInstance().saveUser(user);

            DeferredAction deferredAction = new DeferredAction();
            deferredAction.setOnReady(() -> onMatchProcessed(user, event));

            // Loads whichever of the two photos exist. With neither, the match UI and
            // MyFanMatchedEvent run at once.
            if (!TextUtils.isEmpty(user.getAvatarUrl())
                    && !TextUtils.isEmpty(event.getPhotoUrl())) {
                deferredAction.loadImages(this, user.getAvatarUrl(), event.getPhotoUrl());
            } else if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                deferredAction.loadImage(this, user.getAvatarUrl());
            } else if (!TextUtils.isEmpty(event.getPhotoUrl())) {
                deferredAction.loadImage(this, event.getPhotoUrl());
            } else {
                handleNewMatch(user, event);
                EventBus.getDefault().post(new MyFanMatchedEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxNullEvent event) {
        ErrorLogger.log(BaseActivity.class.getSimpleName(), event.getMessage());
    }

    /**
     * Without a threadMode this runs on the posting thread. Success with a response stores a
     * changed inbox user id, reconnects the realtime manager and connects the inbox service with
     * the user's name, token and language. Failure shows a retry dialog whose other button
     * finishes the screen.
     */
    @Subscribe
    public void onEvent(InboxCreateUserEvent event) {
        if (resumed) {
            if (event.getStatus().equalsIgnoreCase("success")) {
                CreateUserResponse createUserResponse = event.getResponse();

                if (createUserResponse != null && TwineApplication.getInstance().getInboxService() != null) {
                    InboxService inboxService = TwineApplication.getInstance().getInboxService();
                    User loggedInUser = SessionManager.getInstance().getCurrentUser();
                    if (loggedInUser != null) {
                        // onInboxUserChanged runs only when the id from the response differs from
                        // the stored one.
                        if (createUserResponse.getInboxUserId() != loggedInUser.getInboxUserId()) {
                            loggedInUser.setInboxUserId(createUserResponse.getInboxUserId());

                            TwineApplication.getInstance().onInboxUserChanged();
                        }
                        TwineApplication.getInstance().getRealtimeManager().reconnect();
                        inboxService.connect(createUserResponse.getInboxUserId(), loggedInUser.getUsername(),
                                loggedInUser.getAuthToken(), AppLocaleUtils.getLanguageCode(this));
                        // Cancelling delivery stops lower-priority subscribers from receiving the
                        // same event, so one screen handles it.
                        EventBus.getDefault().cancelEventDelivery(event);
                    }
                }
            } else if (event.getStatus().equalsIgnoreCase("failed")) {
                View.OnClickListener retryListener = v -> onCreateFailedRetry(v);
                if (event.getError() != null && !TextUtils.isEmpty(event.getError().getMessage())) {
                    AnalyticsTracker.logServerError(event.getError().getMessage());
                }

                DialogUtils.showRetryDialog(this, "",
                        getString(R.string.tw_unknown_server_error), retryListener,
                        v -> onCreateFailedClick(v));
                EventBus.getDefault().cancelEventDelivery(event);
            }
        }
    }

    private void onCreateFailedClick(View view) {
        finish();
    }

    private static void removeConversationLocally(InboxConversation conversation) {
        TwineApplication.getInstance().getInboxService().deleteConversation(conversation.getId());
    }

    /**
     * Acts only while resumed. Success with both user ids continues a block started through
     * leaveConversation, and success with only a conversation id is a plain leave that shows a
     * message. The LeaveConversationEvent is posted on every success, but on failure only for a
     * plain leave.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxLeaveConversationEvent event) {
        if (resumed) {
            hideProgressDialog();
            User user = SessionManager.getInstance().getCurrentUser();
            if (user != null) {
                if (event.getStatus().equalsIgnoreCase("success")) {
                    if (event.getUserId() != 0 && event.getInboxUserId() != 0) {
                        blockUser(event.getUserId(), event.getInboxUserId());
                    } else if (event.getConversationId() != 0) {
                        DialogUtils.showMessageDialog(this, "", getString(R.string.tw_inbox_leave_conversation_success), null);
                    }

                    LeaveConversationEvent leaveEvent = new LeaveConversationEvent();
                    leaveEvent.setStatus("leave_conversation_success");
                    leaveEvent.setConversationId(event.getConversationId());
                    EventBus.getDefault().post(leaveEvent);
                } else if (event.getStatus().equalsIgnoreCase("failed")) {
                    // A failed block shows an error unless the user is already in blockedUserIds.
                    // An event that carries an error message gets the generic server error string,
                    // with the message logged to analytics.
                    if (event.getUserId() != 0 && event.getInboxUserId() != 0) {
                        if (!ArrayUtils.contains(user.getBlockedUserIds(), event.getUserId())) {
                            String message = getString(R.string.tw_block_failed);
                            if (event.getError() != null && !TextUtils.isEmpty(event.getError().getMessage())) {
                                message = getString(R.string.tw_unknown_server_error);
                                AnalyticsTracker.logServerError(event.getError().getMessage());
                            }
                            DialogUtils.showErrorDialog(this, message, null);
                        }
                    } else if (event.getConversationId() != 0) {
                        DialogUtils.showErrorDialog(this, getString(R.string.tw_inbox_leave_conversation_failed), null);

                        LeaveConversationEvent leaveEvent = new LeaveConversationEvent();
                        leaveEvent.setStatus("leave_conversation_failed");
                        leaveEvent.setConversationId(event.getConversationId());
                        EventBus.getDefault().post(leaveEvent);
                    }
                }
            }
        }
    }

    /**
     * The conversation is read on io and passed to showInboxNotification on the main thread, where
     * the resumed check happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(InboxMessageCreatedEvent event) {
        // While MainActivity shows its inbox fragment, no banner is produced.
        if ((this instanceof MainActivity) && ((MainActivity) this).isInboxFragmentActive()) {
            return;
        }

        Single.fromCallable(() -> getConversationFromEvent(event))
                .subscribeOn(SchedulerUtils.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(conversation -> showInboxNotification(conversation), ErrorLogger::log);
    }

    /** Cooldown dialogs are posted on the bus by screens that check the upload block. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadCooldownDialog dialog) {
        if (resumed) dialog.show(getSupportFragmentManager(), UploadCooldownDialog.class.getSimpleName());
    }

    /** Tells a user whose account may not like or say hi now. */
    public void showInteractionRestricted() {
        DialogUtils.showMessage(this, getString(R.string.tw_interaction_restricted), null);
    }

    /** FeedManager stored newer Action-Token settings: the requests are signed with them from now on. */
    @Override
    public void onActionTokensUpdated() {
        ApiClient.getInstance().reloadActionTokens();
    }

    /**
     * Only a resumed screen opens BannedActivity and then finishes itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannedEvent event) {
        if (isScreenResumed()) {
            BannedActivity.launch(this);
            finish();
        }
    }

    /**
     * Hides the banner when the user's ads flag has turned off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && !user.isAdsEnabled()) {
            hideBannerAd();
        }
    }

    /**
     * Acts only while resumed. The background is the approved or rejected image depending on the
     * result, and a null result shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationPhotoEvent event) {
        if (isScreenResumed()) {
            VerificationResult result = event.getResult();
            if (result != null) {
                int bgRes;
                if (result.isApproved()) {
                    bgRes = R.drawable.verify_photo_approved_noti;
                } else {
                    bgRes = R.drawable.verify_photo_rejected_noti;
                }
                InAppNotifications.show(event.getMessage(), bgRes, null);
            }
        }
    }

    /**
     * Called on io from the message-created handler.
     */
    private static InboxConversation getConversationFromEvent(InboxMessageCreatedEvent event) throws Exception {
        return TwineApplication.getInstance().getInboxService().getConversation(event.getConversationId());
    }

    /**
     * For the event's user id, stored notifications are deleted, the fan count is fetched again
     * and user data is refreshed. Errors from the count request go to RxErrors.report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceivedRewindEvent event) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            clearNotificationsFor(event.getUserId());

            ApiClient.getInstance().getMyFansCount(user.getId())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(response -> onRewindCount(response),
                            e -> RxErrors.report(e));
            TwineApplication.getInstance().refreshUserData();
        }
    }

    /**
     * Stores the fetched count in the session and posts MyFansCountUpdatedEvent through
     * EventBusHelper's bus.
     */
    private static void onRewindCount(MyFansCountResponse response) throws Exception {
        SessionManager.getInstance().setFansCount(response.getCount());
        EventBusHelper.getDefault().post(new MyFansCountUpdatedEvent());
    }
}
