/*
 * Hosts the main screen: a bottom navigation bar whose meet, videos, my fans, inbox and me items
 * each map to a fragment that is created the first time it is needed, added to the content layout
 * with its class name as tag, and from then on shown or hidden rather than replaced. Selecting an
 * item runs onBottomNavItemSelected, which calls a show…Tab method; that method sets the toolbar
 * action items and banner ad and calls showFragment. addedFragmentTags and the fragment fields are
 * the shared state, and restoreFragments rebuilds them after recreation. EventBus subscribers
 * refresh the tab and launcher-icon badges from the session user's counts. Setup runs in this
 * order: setupContent, then onCreateOptionsMenu picks the tab, then onPostCreate schedules push
 * extras, then onPostResume fetches login news once; Play Billing purchases go to IapProcessJob.
 */
package com.mingle.twine.activities;

import android.Manifest;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appodeal.ads.Appodeal;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.innovate.SingaporeSocial.R;
import com.mingle.global.model.eventbus.UploadFileOnProgressEvent;
import com.mingle.inbox.model.eventbus.InboxUnreadMessagesCountChangedEvent;
import com.mingle.twine.AppBuildFlags;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.inbox.RandomRewardActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.InAppUpdateManager;
import com.mingle.twine.models.MeetCardPlayableEvent;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.RandomRewardStatus;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ConsumeAfterPurchaseEvent;
import com.mingle.twine.models.eventbus.DiscountPackageUpdateEvent;
import com.mingle.twine.models.eventbus.DiscountRandomRewardUpdateEvent;
import com.mingle.twine.models.eventbus.MyFansCountUpdatedEvent;
import com.mingle.twine.models.eventbus.OpenMeetEvent;
import com.mingle.twine.models.eventbus.OpenWhoOnlineEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.PusherConnectionEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.UserInfoUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.eventbus.ViewedMeCountUpdatedEvent;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.response.NewsFromLastLogin;
import com.mingle.twine.net.jobs.IapProcessJob;
import com.mingle.twine.net.jobs.MediaUploadJob;
import com.mingle.twine.services.ForegroundOnlyLocationService;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import billing.BillingClientWrapper;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.AppConfig;
import session.SessionManager;

import com.pusher.client.connection.ConnectionState;

import kc.ActivityMainBinding;

import app.home.HomeFragment;
import app.home.MainTabsFragment;
import app.home.MeFragment;
import app.home.VideosFragment;

import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.dialogs.AppCallbacks;
import app.dialogs.InAppNotificationDialog;
import app.dialogs.LocationPromptDialog;

import app.user.ApiClient;

import app.feed.ui.MyFansFragment;

import app.storage.DataAccess;

import events.EventBusHelper;
import org.greenrobot.eventbus.Subscribe;

import uc.ScrollableTabFragment;

import placesearch.LocationPromptFragment;

import app.util.DebouncedClickListener;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.FeedManager;
import app.util.PermissionHelper;
import app.util.ViewUtils;
import app.util.VersionUtils;

import app.ads.FeedTypes;

import app.helpers.ArrayUtils;
import app.helpers.ErrorLogger;

import adcallbacks.BaseBannerCallback;
import actions.BaseClickAction;

import reporting.ErrorReporter;
import be.NoOpObserver;
import me.leolin.shortcutbadger.ShortcutBadger;
import scheduling.BackgroundSchedulers;
import app.contracts.MediaPickContract;
import analytics.AnalyticsTracker;
import mainthread.UiSchedulers;

public class MainActivity extends BaseActivity implements LocationPromptDialog.Listener,
        BillingClientWrapper.Listener {

    /**
     * Assigned in setupContent. Almost every method below dereferences it without a check, so they
     * must not run before setupContent; updateMenuItems is the one that checks for null.
     */
    private ActivityMainBinding binding;
    /**
     * -1 means no tab was saved. setupContent reads it from the "last_tab_id" extra that
     * onSaveInstanceState writes. setupBottomBar applies it, and onCreateOptionsMenu applies it
     * again and then resets it to -1.
     */
    private int savedTabId = -1;
    /**
     * Bound to the main looper so posted callbacks can touch views. It carries the delayed news
     * fetch and the delayed dialog, and onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tab fragments are null until their tab is first shown, or until restoreFragments finds
     * them in the fragment manager after recreation. Some notification paths also create
     * homeFragment early, before it is added.
     */
    private MainTabsFragment mainTabsFragment;
    private VideosFragment videosFragment;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private MyFansFragment myFansFragment;
    /**
     * Badge views are built lazily by createBadgeView on the first badge update and then reused.
     * Each stays null if its tab id is not in the bottom menu.
     */
    private TextView viewedMeBadge;
    private TextView inboxBadge;
    private TextView meBadge;
    private TextView myFansBadge;
    // tags of the tab fragments added to the fragment manager
    private final ArrayList<String> addedFragmentTags = new ArrayList<>();
    /**
     * Set in onPostCreate and cleared in onPostResume, so the login news fetch runs once per
     * activity creation and not on every resume.
     */
    private boolean fetchNewsPending;
    /**
     * Filled in onCreateOptionsMenu and keyed by menu item id. It is null until the options menu
     * exists, and setActionItemsVisible does nothing while it is null.
     */
    private SparseArray<MenuItem> actionMenuItems;
    /**
     * Builds the inbox count shown on the tab and the launcher icon. The user's pending inbox
     * count and the session's pending count are added only when both the user and the application
     * session exist. One more is added for a random reward that is neither claimed nor expired.
     * Example: 3 pending plus 2 session plus an open reward gives 6; with no session, only the
     * reward counts, giving 1 or 0.
     */
    private int getInboxBadgeCount() {
        User user = SessionManager.getInstance().getCurrentUser();
        int count = 0;
        if (user != null && ((TwineApplication) getApplication()).getSession() != null) {
            count += user.getPendingInboxCount();
            count += ((TwineApplication) getApplication()).getSession().getPendingCount();
        }

        RandomRewardStatus status = FeedManager.getInstance().getRandomRewardStatus();
        if (status != null && !status.isClaimed() && !status.isExpired())
            count += 1;

        return count;
    }

    /**
     * When the verified user has viewed-me hits, this saves a viewed-me notification first and
     * returns. The likes notification is then shown from that dialog's accept or dismiss callback,
     * so the two dialogs never appear together. Otherwise the likes notification is shown directly
     * if there are any likes.
     */
    private void handleLoginNews(NewsFromLastLogin newsFromLastLogin) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null)
            return;

        if (user.getViewedMeCount() > 0 && FeedManager.getInstance().isVerifiedUser()) {
            String message = getString(R.string.tw_notifications_message_people_viewed, ViewUtils.formatNumber(getActivity(), user.getViewedMeCount()));

            // Both timestamps take the same clock reading, so a fresh notification has equal
            // created and updated times.
            final long created_at = System.currentTimeMillis();
            Notification notification = new Notification();
            notification.setCreatedAt(created_at);
            notification.setUpdatedAt(created_at);
            notification.setInfo(new Notification.WhoViewedMeInfo(user.getViewedMeCount()));

            // The save runs on the io scheduler and is disposed at ON_DESTROY. The Long it emits
            // is passed on as the notification id, so the dialog can mark that same record read.
            DataAccess.saveNotificationAsync(notification)
                    .subscribeOn(BackgroundSchedulers.io())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((Long l) -> showViewedMeNotification(message, newsFromLastLogin, l), ErrorLogger::log);
            return;
        }

        if (newsFromLastLogin.getLikesCount() > 0) {
            showLikedNotification(newsFromLastLogin);
        }
    }

    /**
     * Returns true only when the inbox home fragment exists and its first tab reports that it can
     * go back. onBackPressed then consumes the press.
     */
    private boolean inboxTabHandlesBack() {
        if (homeFragment != null)
            return homeFragment.firstTabCanGoBack();
        return false;
    }

    /**
     * A null icon tint list lets the menu icons keep their own colours. The badges are created at
     * the end because they need the inflated menu to find tab indices.
     */
    private void setupBottomBar() {
        binding.bottomBar.bottomNavigation.inflateMenu(R.menu.tw_bottom_bar_main);
        binding.bottomBar.bottomNavigation.enableAnimation(false);
        binding.bottomBar.bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        binding.bottomBar.bottomNavigation.setItemIconTintList(null);
        binding.bottomBar.bottomNavigation.setItemHorizontalTranslationEnabled(false);
        binding.bottomBar.bottomNavigation.setTypeface(Typeface.DEFAULT_BOLD);
        // The saved selection is applied before the listener is registered, so restoring it does
        // not run onBottomNavItemSelected. The restored fragments keep the visibility the fragment
        // manager gave them.
        if (savedTabId != -1)
            binding.bottomBar.bottomNavigation.setSelectedItemId(savedTabId);
        binding.bottomBar.bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);

        updateViewedMeBadge();
        updateMyFansBadge();
        updateInboxBadge();
        updateMeBadge();
    }

    /**
     * Hides the title and up arrow of the support action bar, sets the app bar elevation and shows
     * the credits count. In debug builds, clicking the toolbar title flips the analytics flag.
     */
    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
        }
        binding.appBarLayout.setElevation((float) 10.0);
        // updateCreditsText finishes the activity when there is no session user, so a missing user
        // closes the screen during setup.
        updateCreditsText();
        if (AppBuildFlags.debugBuild) {
            binding.toolbarTitle.setOnClickListener(MainActivity::toggleDebugFlag);
        }
    }

    /**
     * An empty or null offer list does nothing. Otherwise only the first offer is stored on the
     * user and saved. The random reward status is reloaded, and DiscountPackageUpdateEvent is
     * posted, which makes this activity refresh its inbox badge. Accepting the message opens
     * RandomRewardActivity and marks the reward as shown; dismissing does nothing.
     */
    private void showRandomDiscountOffer(User user, ArrayList discountOffers) throws Exception {
        if (ViewUtils.isEmpty(discountOffers)) {
            return;
        }
        user.setDiscountReward((DiscountReward) discountOffers.get(0));
        SessionManager.getInstance().saveUser(user);
        FeedManager.getInstance().loadRandomRewardStatus(this);
        EventBusHelper.getDefault().post(new DiscountPackageUpdateEvent());
        InAppNotificationDialog.showMessage(getString(R.string.tw_random_discount_offer_msg), R.drawable.tw_in_app_system_message_icon, new InAppNotificationDialog.Listener() {
            @Override
            public void onAccept() {
                runOnUiThreadAction(new BaseClickAction() {
                    @Override
                    public void proceed() {
                        startActivity(RandomRewardActivity.newIntent(MainActivity.this, "in_app_notification"));
                        FeedManager.getInstance().markRandomRewardShown();
                    }
                });
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    private void handleNotificationExtras(Bundle bundle) throws Exception {
        // A conversation id takes priority over n_type. Without a session and a connected pusher
        // client it returns. The PusherConnectionEvent handler then opens the same conversation
        // once the connection reaches CONNECTED. Whichever opens it first removes the id from the
        // intent, so it is read from there and opened once.
        if (!TextUtils.isEmpty(bundle.getString("conversation_id"))) {
            // Each check guards the next call: no session, no pusher client, or any state other
            // than CONNECTED defers the open to the PusherConnectionEvent handler.
            if (TwineApplication.getInstance().getSession() == null || TwineApplication.getInstance().getPusherClient() == null || TwineApplication.getInstance().getPusherClient().getConnectionState() != ConnectionState.CONNECTED) {
                return;
            }
            // The bundle was taken by handleLaunchExtras before its delay. The intent is checked
            // again so that an id the pusher handler already removed is not opened twice.
            String conversationId = getIntent().getStringExtra("conversation_id");
            if (conversationId != null) {
                // The id must be a decimal integer string, because Integer.parseInt throws
                // NumberFormatException for anything else.
                InboxConversationActivity.openConversation(this, Integer.parseInt(conversationId));
                getIntent().removeExtra("conversation_id");
                // The conversation opens over the meet screen, so its meet fragment is told to
                // reload when it next resumes.
                if (!(mainTabsFragment == null)) {
                    if (mainTabsFragment.getMeetFragment() != null) {
                        mainTabsFragment.getMeetFragment().setRefreshOnResume(true);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(bundle.getString("n_type"))) {
            // "hi" selects tab 1 of the inbox home fragment and "matched" selects tab 0; both then
            // switch the bar to inbox and hide the banner. "like" opens the fans screen, and
            // "sale_event" opens the power account screen. Matching ignores case, and any other
            // value is ignored.
            if ("hi".equalsIgnoreCase(bundle.getString("n_type"))) {
                // The instance is created before the bar switches, so the tab selection is set
                // first. setSelectedItemId then runs onBottomNavItemSelected, and showInboxTab
                // reuses this instance and adds it.
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                homeFragment.selectTab(1, "push_notification");
                binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_inbox);
                hideBannerAd();
            } else if ("matched".equalsIgnoreCase(bundle.getString("n_type"))) {
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                homeFragment.selectTab(0, "push_notification");
                binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_inbox);
                hideBannerAd();
                // After a 600 ms delay on the main thread the inbox session is refreshed. The
                // timer is disposed if the activity is destroyed first.
                Completable.timer(600L, TimeUnit.MILLISECONDS)
                        .observeOn(UiSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(MainActivity::refreshInboxSession);
            } else if ("like".equalsIgnoreCase(bundle.getString("n_type"))) {
                runOnUiThreadAction(new BaseClickAction() {
                    @Override
                    public void proceed() {
                        startActivity(MyFansActivity.createIntent(getActivity(), "push_notification"));
                    }
                });
            } else if ("sale_event".equalsIgnoreCase(bundle.getString("n_type"))) {
                // The tutorial flag is cleared before the power account screen opens from the
                // push.
                FeedManager.getInstance().setShowTutorial(false);
                startActivity(PowerAccountActivity.createIntent(getActivity(), "push_notification"));
            }

        }
    }

    /**
     * Counts the dialog in the notification badge, then shows it. Both accept and dismiss go on to
     * the likes notification when there are likes. Accept also switches the meet pager to the
     * viewed-me tab, but only if that fragment is added and resumed, and it marks the saved
     * notification read.
     */
    private void showViewedMeNotification(String message, final NewsFromLastLogin newsFromLastLogin, final Long notificationId) throws Exception {
        FeedManager.getInstance().incrementNotificationCount(this);
        InAppNotificationDialog.showNotification("", message, "", false, R.drawable.tw_in_app_viewed_me_ico, new InAppNotificationDialog.Listener() {
            @Override
            public void onAccept() {
                if (newsFromLastLogin.getLikesCount() > 0) {
                    showLikedNotification(newsFromLastLogin);
                }
                if ((mainTabsFragment != null) && (mainTabsFragment.isAdded()) && (mainTabsFragment.isResumed())) {
                    mainTabsFragment.openViewedMeTab("");
                }
                DataAccess.markNotificationReadAsync(notificationId);
            }

            @Override
            public void onDismiss() {
                if (newsFromLastLogin.getLikesCount() > 0) {
                    showLikedNotification(newsFromLastLogin);
                }
            }
        });
    }

    /**
     * Always returns true, so the bar marks the item selected. Reselecting the current item does
     * nothing once any tab fragment has been added. The me branch calls showMeTab only when that
     * fragment is missing, hidden, detached or being removed.
     */
    private boolean onBottomNavItemSelected(MenuItem menuItem) {
        int itemID = menuItem.getItemId();

        // On first launch addedFragmentTags is empty, so selecting the item that is already
        // selected still builds and shows its fragment. onCreateOptionsMenu relies on this when it
        // selects meet.
        if (itemID == binding.bottomBar.bottomNavigation.getSelectedItemId() && addedFragmentTags.size() > 0)
            return true;

        if (itemID == R.id.tab_action_meet) {
            showMeetTab();

        } else if (itemID == R.id.tab_action_videos) {
            showVideosTab();

        } else if (itemID == R.id.tab_action_my_fans) {
            showMyFansTab();

        } else if (itemID == R.id.tab_action_inbox) {
            showInboxTab();

        } else if (itemID == R.id.tab_action_me) {
            if (meFragment == null || !meFragment.isVisible() || !meFragment.isAdded() || meFragment.isRemoving())
                showMeTab();

        }

        return true;
    }

    /**
     * One listener instance is handed both to a MeFragment created in showMeTab and to one the
     * fragment manager reattaches after recreation.
     */
    private final MeFragment.EditProfileListener editProfileListener = this::openUploadOrWait;

    private final FragmentOnAttachListener fragmentAttachListener = this::onFragmentAttached;

    /**
     * Registered in setupContent before restoreFragments, so MeFragment instances recreated by the
     * system also receive the edit-profile listener when they attach.
     */
    private void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).setEditProfileListener(editProfileListener);
        }
    }

    /**
     * Clicks within 300 ms of each other are debounced. Only the coins layout opens the coin
     * store, with "sidebar" as the source.
     */
    private final View.OnClickListener coinsClickListener = new DebouncedClickListener(300L) {
        @Override
        public void onDebouncedClick(@Nullable View v) {
            if (v == binding.layoutCoins) {
                startActivity(GetCoinsActivity.createIntent(MainActivity.this, "sidebar"));
            }
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. An OK result refreshes the credits text; other results are
     * ignored.
     */
    private final ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new MediaPickContract(), this::onFilterResult);

    private void onFilterResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            updateCreditsText();
        }
    }

    /**
     * A null count or a null action view is skipped. The count is written into the view's
     * tvBadgeCount child, if the view has one.
     */
    private static void setBadgeCount(View actionNoticeItemView, Long badgeCount) {
        if (badgeCount == null || actionNoticeItemView == null) {
            return;
        }
        TextView counter = actionNoticeItemView.findViewById(R.id.tvBadgeCount);
        if (counter != null) {
            ViewUtils.setBadgeText(counter, badgeCount);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        final User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase == null) {
                continue;
            }

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

            // Example: a purchase made under another account carries a different hashed id, so it
            // is skipped here and not credited to this user.
            boolean belongToCurrentUser = accountIdentifiers == null || TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId()) || ViewUtils.hashAccountId(String.valueOf(user.getId())).equals(accountIdentifiers.getObfuscatedAccountId());

            if (!belongToCurrentUser) {
                continue;
            }

            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            if (purchase.isAutoRenewing()) {
                if (!TextUtils.isEmpty(user.getSubscriptionToken()) && user.hasActiveSubscription()) {
                    submitPurchase(null);
                }
            } else {
                if (!purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    submitPurchase(purchase);
                }
            }
        }
    }

    /**
     * Accepting opens the fans screen and marks this notification read inside the same click
     * action. Dismissing leaves it unread.
     */
    private void showPeopleLikedNotification(String message, final Long notificationId) throws Exception {
        FeedManager.getInstance().incrementNotificationCount(this);
        InAppNotificationDialog.showNotification("", message, "", false, R.drawable.ic_heart_filled, new InAppNotificationDialog.Listener() {
            @Override
            public void onAccept() {
                runOnUiThreadAction(new BaseClickAction() {
                    @Override
                    public void proceed() {
                        startActivity(MyFansActivity.createIntent(getActivity(), "in_app_notification"));
                        DataAccess.markNotificationReadAsync(notificationId);
                    }
                });
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Second lookup in the chain, against one-time products. A non-empty result list tags the
     * transaction "consumable"; an empty or null list leaves the product type unset. The job is
     * enqueued in both cases.
     */
    private static void onConsumablesQueried(IapTransaction iapTransaction,
                                      BillingResult queryResult, List unfetchedProductList) {
        if (!ViewUtils.isEmpty(unfetchedProductList)) {
            iapTransaction.setProductType("consumable");
        }
        IapProcessJob.enqueue(iapTransaction);
    }

    /**
     * First lookup in the chain. A non-empty list tags the transaction "recurring" and enqueues
     * it. Otherwise the same product ids are queried as "inapp", and onConsumablesQueried enqueues
     * the transaction. Each transaction is enqueued by exactly one of the two branches.
     */
    private static void onSubscriptionsQueried(IapTransaction iapTransaction, BillingClientWrapper billing, final List productIds,
                                        BillingResult queryResult, List unfetchedProductList) {
        if (!ViewUtils.isEmpty(unfetchedProductList)) {
            iapTransaction.setProductType("recurring");
            IapProcessJob.enqueue(iapTransaction);
        } else {
            // not a subscription, look it up among the one-time products
            billing.queryPurchases("inapp", productIds, (result, products) -> onConsumablesQueried(iapTransaction, result, products));
        }
    }

    /**
     * Any exception from the launcher badge call is recorded to Crashlytics and does not reach the
     * caller. It runs on the io scheduler through scheduleInboxBadgeUpdate.
     */
    private static void updateAppBadge(int count) throws Exception {
        try {
            ShortcutBadger.applyCount(TwineApplication.getInstance(), count);
        } catch (Exception th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    /**
     * The user check comes first because updateCreditsText finishes the activity when there is no
     * user. Calling it through here only refreshes the credits text.
     */
    private void refreshUserState() {
        if (SessionManager.getInstance().getCurrentUser() == null) {
            return;
        }

        updateCreditsText();
    }

    /**
     * True only when the inbox home fragment exists, is visible, added and resumed, and has its
     * first tab selected.
     */
    public boolean isInboxFragmentActive() {
        return homeFragment != null && homeFragment.isVisible() && homeFragment.isAdded() && homeFragment.isResumed() && homeFragment.isFirstTabSelected();
    }

    /**
     * True while the meet pager is on its online tab. onBackPressed then does nothing, so the
     * activity stays open.
     */
    private boolean meetTabHandlesBack() {
        if (mainTabsFragment != null) {
            return mainTabsFragment.isOnlineTabActive();
        }
        return false;
    }

    /**
     * Called when returning on the meet tab. Only the viewed-me page is refreshed, and only if the
     * pager is currently on it and its fragment exists.
     */
    private void notifyMeetReenter() {
        if (mainTabsFragment == null) {
            return;
        }
        int currentTab = mainTabsFragment.getCurrentPage();

        if (MainTabsFragment.TabsAdapter.VIEWED_ME_TAB == currentTab && mainTabsFragment.getViewedMeFragment() != null) {
            mainTabsFragment.getViewedMeFragment().refreshFeed();
        }

    }

    private void notifyMyFansReenter() {
        if (myFansFragment != null) {
            myFansFragment.refreshFeed();
        }
    }

    /**
     * After recreation the fragment manager re-adds the tab fragments. This rebuilds the fields
     * and the tag list by type, using the same class-name tags that showFragment uses. Because it
     * runs before onCreateOptionsMenu, the list is non-empty and the forced meet selection there
     * is skipped.
     */
    private void restoreFragments() {
        List<Fragment> result = getSupportFragmentManager().getFragments();
        for (Fragment fragment : result) {
            if (fragment instanceof MainTabsFragment) {
                addedFragmentTags.add(MainTabsFragment.class.getName());
                mainTabsFragment = (MainTabsFragment) fragment;
            } else if (fragment instanceof VideosFragment) {
                addedFragmentTags.add(VideosFragment.class.getName());
                videosFragment = (VideosFragment) fragment;
            } else if (fragment instanceof HomeFragment) {
                addedFragmentTags.add(HomeFragment.class.getName());
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof MeFragment) {
                addedFragmentTags.add(MeFragment.class.getName());
                meFragment = (MeFragment) fragment;
            } else if (fragment instanceof MyFansFragment) {
                addedFragmentTags.add(MyFansFragment.class.getName());
                myFansFragment = (MyFansFragment) fragment;
            }
        }
    }

    /**
     * First updates the chrome: the videos tab hides the action bar and resumes playback, any
     * other tab pauses the videos and shows the bar, and only the meet fragment gets
     * MeetCardPlayableEvent(true). Then the fragment is shown if its tag exists, or added if not,
     * and every other recorded tag is hidden. Any failure is logged, not thrown.
     */
    private void showFragment(final Fragment fragment, final String tag) {
        // The action bar branch is skipped when setupToolbar has not installed a support action
        // bar; the fragment switch below still runs.
        if (getSupportActionBar() != null) {
            if (fragment == videosFragment) {
                getSupportActionBar().hide();
                videosFragment.setUploadTutorialVisible(true);
                videosFragment.resumeCurrentPage();
            } else {
                if (videosFragment != null) {
                    videosFragment.pauseCurrentPage();
                }
                getSupportActionBar().show();
            }

            if (fragment == mainTabsFragment) {
                EventBusHelper.getDefault().post(new MeetCardPlayableEvent(true));
            } else {
                EventBusHelper.getDefault().post(new MeetCardPlayableEvent(false));
            }
        }

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
            // An existing fragment is shown again and scrolled to the top. For the inbox home
            // fragment, its current child is scrolled when that child supports it.
            if (fragmentByTag != null) {
                fragmentManager.beginTransaction().show(fragmentByTag).commit();
                if (fragmentByTag instanceof HomeFragment) {
                    if (((HomeFragment) fragmentByTag).getCurrentFragment() != null && ((HomeFragment) fragmentByTag).getCurrentFragment() instanceof ScrollableTabFragment) {
                        ((ScrollableTabFragment) ((HomeFragment) fragmentByTag).getCurrentFragment()).scrollToTop();
                    }
                } else if (fragmentByTag instanceof ScrollableTabFragment) {
                    ((ScrollableTabFragment) fragmentByTag).scrollToTop();
                }
            } else {
                // commit() runs later, so a fragment added moments ago may not be found by tag
                // yet. The tag list and isAdded catch that repeat call. Returning here also skips
                // hiding the other tabs.
                if (fragment.isAdded() || addedFragmentTags.contains(tag)) {
                    return;
                }
                // The tag is recorded before the commit so that a second call arriving before the
                // transaction executes is rejected by the check above.
                addedFragmentTags.add(tag);
                fragmentManager.beginTransaction().add(R.id.layoutContent, fragment, tag).commit();
            }
            // hide every other tab fragment
            for (String otherTag : addedFragmentTags) {
                // Each hide is a separate commit. A recorded tag that is not found yet is left
                // alone.
                if (!otherTag.equals(tag)) {
                    Fragment otherFragment = fragmentManager.findFragmentByTag(otherTag);
                    if (otherFragment != null) {
                        fragmentManager.beginTransaction().hide(otherFragment).commit();
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The order matters. The attach listener is registered before restoreFragments, so restored
     * MeFragments get their listener. The toolbar must exist before the bottom bar, and the bottom
     * bar before setupInitialTab reads its selection. Billing, startup helpers, location and the
     * remaining requests follow once the UI is built.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        initAdCallbacks();
        binding = DataBindingUtil.setContentView(this, R.layout.app_bar_main);

        getSupportFragmentManager().addFragmentOnAttachListener(fragmentAttachListener);

        // savedInstanceState is non-null only when the activity is recreated; on a fresh start
        // savedTabId stays -1 and nothing is restored.
        if (savedInstanceState != null) {
            savedTabId = savedInstanceState.getInt("last_tab_id", -1);
            restoreFragments();
        }
        // Only on versions where VersionUtils reports transition support: the enter transition is
        // postponed and a listener is added to the shared-element exit transition.
        if (VersionUtils.supportsTransitions()) {
            postponeEnterTransition();
            setupSharedElementTransition();
        }
        setupToolbar();
        setupBottomBar();
        setupInitialTab();

        FeedManager.getInstance().initBillingClient(getApplication(), this);
        FeedManager.getInstance().loadDeviceId();
        TwineApplication.getInstance().setActivityCallbacks(new AppCallbacks(this));
        TwineApplication.getInstance().getStartupHelper().start();
        // The fetched settings are not used here. Errors are logged, and the subscription ends at
        // ON_DESTROY.
        FeedManager.getInstance().fetchActionTokens()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(settings -> { }, ErrorLogger::log);

        // When no location has been stored, a location request is made without prompting.
        if (TextUtils.isEmpty(AppConfig.getInstance().getLocation(getApplicationContext()))) {
            requestLocationQuietly();
        }
        getLifecycle().addObserver(new InAppUpdateManager(this, 3010));
        binding.layoutCoins.setOnClickListener(coinsClickListener);
        requestNotificationPermission();
        fetchDiscountOffer();
    }

    /**
     * Does nothing without a session user. The request asks the server to leave out viewed-me and
     * latest-fan data. The result goes to handleLoginNews, errors are reported, and the
     * subscription ends at ON_DESTROY.
     */
    private void fetchNewsFromLastLogin() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        Map params = new Base(getApplicationContext()).getParams();
        params.put("ignore_viewed_me", true);
        params.put("ignore_latest_fan", true);
        ApiClient.getInstance().getNewsFromLastLogin(user.getId(), params)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((newsFromLastLogin) -> handleLoginNews(newsFromLastLogin), ErrorReporter::report);
    }

    /**
     * A null purchase enqueues a null transaction. Otherwise one transaction is built per product
     * id. The country code comes from app config, then "US" when there is no user or the user has
     * no code, then the user's code. Example: config empty and user code set gives the user's
     * code. With a billing client each product is looked up as a subscription first; without one
     * it is enqueued with no product type.
     */
    private void submitPurchase(Purchase purchase) {
        if (purchase != null) {
            List<String> productIds = purchase.getSkus();
            for (String productId : productIds) {
                final IapTransaction iapTransaction = new IapTransaction();
                iapTransaction.setPackageName(purchase.getPackageName());
                iapTransaction.setProductId(productId);
                iapTransaction.setOrderId(purchase.getOrderId());
                iapTransaction.setPurchaseToken(purchase.getPurchaseToken());
                if (!TextUtils.isEmpty(AppConfig.getInstance().getCountryCode(this))) {
                    iapTransaction.setCountryCode(AppConfig.getInstance().getCountryCode(this));
                } else if (SessionManager.getInstance().getCurrentUser() == null || TextUtils.isEmpty(SessionManager.getInstance().getCurrentUser().getCountry_code())) {
                    iapTransaction.setCountryCode("US");
                } else {
                    iapTransaction.setCountryCode(SessionManager.getInstance().getCurrentUser().getCountry_code());
                }
                BillingClientWrapper billing = FeedManager.getInstance().getBillingClient();
                if (billing != null) {
                    final List<String> productList = Collections.singletonList(productId);
                    // A single-id list is built so the store lookup and the later "inapp" fallback
                    // both describe only this transaction's product.
                    billing.queryPurchases("subs", productList, (queryResult, unfetchedProductList) ->
                            onSubscriptionsQueried(iapTransaction, billing, productList, queryResult, unfetchedProductList));
                } else {
                    IapProcessJob.enqueue(iapTransaction);
                }
            }

        } else {
            IapProcessJob.enqueue(null);
        }

    }

    /**
     * Runs after setupBottomBar, so on recreation it sees the restored selection and sets the
     * banner to match the visible tab before any tab switch.
     */
    private void setupInitialTab() {
        BottomNavigationView bottomNavigationView = getBottomNavigationView();
        if (bottomNavigationView != null) {
            int itemId = bottomNavigationView.getSelectedItemId();

            // The meet and inbox tabs hide the banner ad. Every other tab, including an unknown
            // id, runs the banner check.
            if (itemId == R.id.tab_action_meet) {
                hideBannerAd();
            } else if (itemId == R.id.tab_action_my_fans) {
                checkBannerEligibility();
            } else if (itemId == R.id.tab_action_inbox) {
                hideBannerAd();
            } else if (itemId == R.id.tab_action_me) {
                checkBannerEligibility();
            } else {
                checkBannerEligibility();
            }
        }
    }

    /**
     * When the shared-element exit transition ends, the exit shared-element callback is cleared.
     * The other transition events do nothing.
     */
    private void setupSharedElementTransition() {
        Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (VersionUtils.supportsTransitions()) {
                    setExitSharedElementCallback((SharedElementCallback) null);
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        };
        getWindow().getSharedElementExitTransition().addListener(transitionListener);
    }
    /**
     * Only on API 33 and above, where POST_NOTIFICATIONS must be requested at run time. The
     * granted callback shows a confirm dialog whose confirm button opens the app settings, and
     * only while the resumed flag is set; denial does nothing.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermission(this, Manifest.permission.POST_NOTIFICATIONS, 9002, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    if (resumed) {
                        DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.tw_permission_post_notification_title),
                                getString(R.string.tw_permission_post_notification_description), this::openSettings, null);
                    }
                }

                @Override
                public void onDenied() {
                }

                private void openSettings(View v) {
                    ViewUtils.openAppSettings(MainActivity.this);
                }
            });
        }
    }
    /**
     * Matches the action items to the selected tab in the same way the show…Tab methods do, for
     * use after the menu is rebuilt. On the fans tab the footer is shown after
     * setActionItemsVisible, because that call hides it.
     */
    private void updateMenuItems() {
        if (binding == null) {
            return;
        }
        int currentTab = binding.bottomBar.bottomNavigation.getSelectedItemId();

        if (currentTab == R.id.tab_action_meet) {
            setActionItemsVisible(R.id.action_notification, R.id.action_filter);
        } else if (currentTab == R.id.tab_action_inbox) {
            setActionItemsVisible(R.id.action_blocked_users);
        } else if (currentTab == R.id.tab_action_videos) {
            setActionItemsVisible();
        } else if (currentTab == R.id.tab_action_me) {
            setActionItemsVisible();
        } else if (currentTab == R.id.tab_action_my_fans) {
            setActionItemsVisible();
            setFooterVisible(true);
        }
    }

    /**
     * Requests offers only for a user who has none. Offers go to showRandomDiscountOffer, errors
     * are reported, and the subscription ends at ON_DESTROY.
     */
    private void fetchDiscountOffer() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && !user.hasDiscountOffer()) {
            ApiClient.getInstance().getDiscountOffers()
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((@NotNull ArrayList arrayList) -> showRandomDiscountOffer(user, arrayList), (@NotNull Throwable e) -> handleDiscountError(e));

        }
    }

    /**
     * Does nothing when the intent has no extras. Otherwise the extras are handled 1200 ms later
     * on the main thread, or not at all if the activity is destroyed first. Called from
     * onPostCreate and from onNewIntent.
     */
    private void handleLaunchExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        // getExtras returns a copy, so later removals from the intent do not change this bundle.
        final Bundle bundle = getIntent().getExtras();
        Completable.timer(1200L, TimeUnit.MILLISECONDS)
                .observeOn(UiSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> handleNotificationExtras(bundle));
    }

    /**
     * The me badge is a flag, not a count: any positive notification count shows 1. Example: 5
     * notifications give a badge of 1, and 0 gives 0.
     */
    private void updateMeBadge() {
        User sessionUser = SessionManager.getInstance().getCurrentUser();
        if (sessionUser == null) {
            return;
        }
        int count = sessionUser.getNotificationCount() > 0 ? 1 : 0;
        if (meBadge == null) {
            int meTabIndex = findMenuItemIndex(R.id.tab_action_me);
            if (meTabIndex != -1) {
                meBadge = createBadgeView(meTabIndex);
            }
        }
        ViewUtils.setBadgeText(meBadge, count);
    }

    /**
     * The notification count is reset only when the user has exactly zero new rewards.
     */
    private void resetPendingRewardCount() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && user.getNewRewardCount() == 0) {
            FeedManager.getInstance().resetNotificationCount(this);
        }
    }

    /**
     * Unverified users or a missing user return before the badge is created, so they never get a
     * viewed-me badge. The meet fragment, if present, updates its own badge first.
     */
    private void updateViewedMeBadge() {
        User sessionUser = SessionManager.getInstance().getCurrentUser();
        if (sessionUser == null || !FeedManager.getInstance().isVerifiedUser()) {
            return;
        }
        if (mainTabsFragment != null) {
            mainTabsFragment.updateViewedMeBadge();
        }
        if (viewedMeBadge == null) {
            int meetTabIndex = findMenuItemIndex(R.id.tab_action_meet);
            if (meetTabIndex != -1) {
                viewedMeBadge = createBadgeView(meetTabIndex);
            }
        }
        int count = sessionUser.getViewedMeCount();
        ViewUtils.setBadgeText(viewedMeBadge, count);
    }

    /**
     * With attachToRoot true, inflate returns the nav item view, so findViewById finds the badge
     * just added to that tab.
     */
    private TextView createBadgeView(int tabIndex) {
        final TextView badgeView = LayoutInflater
                .from(this)
                .inflate(R.layout.view_badge_text, binding.bottomBar.bottomNavigation.getBottomNavigationItemView(tabIndex), true)
                .findViewById(R.id.text_view_badge);

        // position the badge once the bar has been measured
        badgeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the badge is positioned only once, on the first
                // layout pass after inflation.
                badgeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int barWidth = binding.bottomBar.bottomNavigation.getWidth();
                int barHeight = binding.bottomBar.bottomNavigation.getHeight();
                // Example: a 1080 px bar with 5 items gives itemWidth 216. At density 3, offset is
                // 30 px, so marginStart is (int)(108 + 11.54) = 119. A 168 px bar height gives
                // topMargin 84 − 60 = 24.
                float itemWidth = barWidth / (float) binding.bottomBar.bottomNavigation.getItemCount();

                int offset = DeviceUtils.dpToPx(MainActivity.this, 10);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
                MarginLayoutParamsCompat.setMarginStart(params, (int)((itemWidth * 0.5f) + (offset / 2.6f)));
                params.topMargin = (int)((barHeight / 2) - (offset * 2F));
                badgeView.setLayoutParams(params);
            }
        });

        return badgeView;
    }

    /**
     * The badge view is created even without a user. The count, the user's new-fans count, is
     * written only when a user exists.
     */
    private void updateMyFansBadge() {
        if (myFansBadge == null) {
            int myFansTabIndex = findMenuItemIndex(R.id.tab_action_my_fans);
            if (myFansTabIndex != -1) {
                myFansBadge = createBadgeView(myFansTabIndex);
            }
        }
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            int myFansCount = user.getNewFansCount();
            ViewUtils.setBadgeText(myFansBadge, myFansCount);
        }
    }

    /**
     * Shows either the fans title or the toolbar title, never both.
     */
    private void setFooterVisible(boolean visible) {
        binding.myFansTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.toolbarTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the footer first. If there are no ids, every stored item is hidden; otherwise exactly
     * the listed ids are shown. Example: passing only action_blocked_users hides the notification
     * and filter items and shows blocked users.
     */
    public void setActionItemsVisible(int... menuItemIds) {
        if (actionMenuItems == null || actionMenuItems.size() == 0) {
            return;
        }
        setFooterVisible(false);
        int count = actionMenuItems.size();
        for (int i = 0; i < count; i++) {
            int key = actionMenuItems.keyAt(i);

            MenuItem menuItem = actionMenuItems.get(key);
            if (menuItem == null) {
                continue;
            }

            if (menuItemIds == null || menuItemIds.length == 0) {
                menuItem.setVisible(false);
            } else {
                boolean visible = ArrayUtils.contains(menuItemIds, menuItem.getItemId());
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Error handler for the discount offer request; it only reports the throwable.
     */
    private static void handleDiscountError(Throwable e) throws Exception {
        ErrorReporter.report(e);
    }

    /**
     * Refreshes the inbox session only if one exists; called after the "matched" push delay.
     */
    private static void refreshInboxSession() throws Exception {
        if (TwineApplication.getInstance().getSession() != null) {
            TwineApplication.getInstance().getSession().refresh();
        }
    }


    private static void toggleDebugFlag(View view) {
        AnalyticsTracker.enabled = !AnalyticsTracker.enabled;
    }

    /**
     * Opens the notifications screen through a click action; wired to the notification menu item's
     * action view.
     */
    private void handleNotificationClick(View view) {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                startActivity(new Intent(MainActivity.this, NotificationsActivity.class));
            }
        });
    }

    /**
     * Posted with a 2 s delay from onResume for users whose bio is empty.
     */
    private void showDialogDelayed() {
        DialogUtils.showDialog(this);
    }

    /**
     * Completion handler for the launcher badge update; it does nothing.
     */
    private static void onBadgeUpdated() throws Exception {
    }

    /**
     * Creates the meet fragment on first use, or refreshes its viewed-me tab when reused. The
     * banner is hidden before updateAdForTab, so the meet fragment's own ad decision comes last.
     */
    private void showMeetTab() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                setActionItemsVisible(R.id.action_notification, R.id.action_filter);
                if (mainTabsFragment == null) {
                    mainTabsFragment = MainTabsFragment.newInstance();
                } else {
                    mainTabsFragment.refreshViewedMeTab();
                }
                showFragment(mainTabsFragment, MainTabsFragment.class.getName());
                hideBannerAd();
                mainTabsFragment.updateAdForTab();
            }
        });
    }

    /**
     * Shows the notification and filter... no, only blocked users appear in the toolbar. The inbox
     * fragment is created on first use, and the inbox badge is recomputed each time the tab opens.
     */
    private void showInboxTab() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                setActionItemsVisible(R.id.action_blocked_users);
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                showFragment(homeFragment, HomeFragment.class.getName());
                updateInboxBadge();
                hideBannerAd();
            }
        });
    }

    /**
     * A newly created MeFragment gets the edit-profile listener here. A restored one gets it from
     * onFragmentAttached.
     */
    private void showMeTab() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                setActionItemsVisible();
                if (meFragment == null) {
                    meFragment = MeFragment.Companion.newInstance();
                    meFragment.setEditProfileListener(editProfileListener);
                }
                showFragment(meFragment, MeFragment.class.getName());
                updateMeBadge();
                checkBannerEligibility();
            }
        });
    }

    /**
     * The footer is shown after setActionItemsVisible, since that call hides it. A reused fans
     * fragment resumes its feed before it is shown.
     */
    private void showMyFansTab() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                setActionItemsVisible();
                setFooterVisible(true);
                if (myFansFragment == null) {
                    myFansFragment = new MyFansFragment();
                } else {
                    myFansFragment.resumeFeed();
                }
                showFragment(myFansFragment, MyFansFragment.class.getName());
                checkBannerEligibility();
            }
        });
    }

    private void showVideosTab() {
        runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                setActionItemsVisible();
                if (videosFragment == null) {
                    videosFragment = new VideosFragment();
                }
                showFragment(videosFragment, VideosFragment.class.getName());
                // The videos tab hides the banner only when videos are enabled; otherwise it runs
                // the banner check like the other non-meet tabs.
                if (FeedTypes.isVideosEnabled()) {
                    hideBannerAd();
                } else {
                    checkBannerEligibility();
                }
            }
        });
    }

    /**
     * Reads through binding, so it must not be called before setupContent.
     */
    public BottomNavigationView getBottomNavigationView() {
        return binding.bottomBar.bottomNavigation;
    }

    public HomeFragment getInboxFragment() {
        return homeFragment;
    }

    private void closeActivity() { finish(); }

    /**
     * Called when returning to this activity through an activity transition. The meet or fans feed
     * is refreshed, depending on which tab is selected.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        int currentTab = binding.bottomBar.bottomNavigation.getSelectedItemId();

        if (currentTab == R.id.tab_action_meet) {
            notifyMeetReenter();
        }
        if (currentTab == R.id.tab_action_my_fans) {
            notifyMyFansReenter();
        }
    }

    /**
     * For request 3001 with an OK result, the location prompt is dismissed if it is still added,
     * then location is requested again without prompting. dismissAllowingStateLoss is used because
     * the result may arrive before state is restored. Every other result goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 3001 &&
                resultCode == Activity.RESULT_OK) {
            if (locationPromptFragment != null && locationPromptFragment.isAdded()) {
                locationPromptFragment.dismissAllowingStateLoss();
            }
            requestLocationQuietly();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // On the meet tab, back leaves the activity only when the meet tab does not take it. On the
        // inbox tab with its first tab able to go back, back is consumed. Any other tab returns to
        // meet.
        int currentTab = binding.bottomBar.bottomNavigation.getSelectedItemId();
        if (currentTab == R.id.tab_action_meet) {
            if (!meetTabHandlesBack()) {
                // super.onBackPressed is followed by an explicit finish.
                super.onBackPressed();
                closeActivity();
            }
        } else {
            if (currentTab == R.id.tab_action_inbox) {
                if (inboxTabHandlesBack()) {
                    return;
                }
            }
            // Changing the selection runs onBottomNavItemSelected, which shows the meet tab.
            binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_meet);
        }
    }

    /**
     * Stores the three action items by id and hides them. On a fresh start it selects meet, which
     * shows that tab through the listener. After a restore it re-applies the saved tab once and
     * updates the items. The notification item's badge then follows the notification count
     * LiveData for this activity's lifecycle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_activity_main, menu);

        MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
        MenuItem noticeMenuItem = menu.findItem(R.id.action_notification);
        MenuItem blockedMenuItem = menu.findItem(R.id.action_blocked_users);

        actionMenuItems = new SparseArray<>();
        actionMenuItems.put(R.id.action_notification, noticeMenuItem);
        actionMenuItems.put(R.id.action_blocked_users, blockedMenuItem);
        actionMenuItems.put(R.id.action_filter, filterMenuItem);

        filterMenuItem.setVisible(false);
        noticeMenuItem.setVisible(false);
        blockedMenuItem.setVisible(false);

        // Nothing added means a fresh start, because restoreFragments would otherwise have filled
        // the list.
        if (addedFragmentTags.size() <= 0) {
            binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_meet);
        } else {
            int previousTabId = savedTabId;
            if (previousTabId != -1) {
                binding.bottomBar.bottomNavigation.setSelectedItemId(previousTabId);
                // Reset so that a later rebuild of the menu does not jump back to the saved tab.
                savedTabId = -1;
                updateMenuItems();
            } else {
                updateMenuItems();
            }
        }
        View actionNoticeItemView = noticeMenuItem.getActionView();
        if (actionNoticeItemView != null) {
            actionNoticeItemView.setOnClickListener(this::handleNotificationClick);
        }
        FeedManager.getInstance()
                .getNotificationCountLiveData()
                .observe(this, (Long badgeCount) -> setBadgeCount(actionNoticeItemView, badgeCount));
        return true;
    }

    /**
     * Tears down in order: app and billing resources, a last activity-status request, removal of
     * every recorded tab fragment, banner, pending callbacks, the handler and the session.
     * super.onDestroy is called last.
     */
    @Override
    protected void onDestroy() {
        TwineApplication.getInstance().release();
        FeedManager.getInstance().releaseBillingClient();
        User user = SessionManager.getInstance().getCurrentUser();

        if (user != null) {
            Base base = new Base(TwineApplication.getInstance());
            ApiClient.getInstance().updateActivityStatus(user.getId(), base.getParams())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new NoOpObserver());
        }

        // commit() throws IllegalStateException once state has been saved. The exception is
        // printed and the rest of the teardown still runs.
        try {
            for (String fragmentTag : addedFragmentTags) {
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragmentByTag != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideBanner();
        FeedManager.getInstance().cancelPendingCallbacks();
        // Drops any delayed news fetch or dialog still queued, so neither runs after destruction.
        handler.removeCallbacksAndMessages(null);
        SessionManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * A reloaded user refreshes the credits, inbox and me badges; the viewed-me and fans badges
     * are left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserReloadedEvent event) {
        refreshAllBadges();
    }

    /**
     * setIntent makes the later getIntent calls in handleNotificationExtras and the pusher handler
     * read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Intents carrying a "source" extra do not trigger extras handling or ad callback setup.
        if (!intent.hasExtra("source")) {
            handleLaunchExtras();
            initAdCallbacks();
        }
    }

    /**
     * Blocked users opens its screen through a click action, and filter opens through
     * filterLauncher so the result can refresh credits. The return value always comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_blocked_users) {
            runOnUiThreadAction(new BaseClickAction() {
                @Override
                public void proceed() {
                    startActivity(new Intent(MainActivity.this, InboxBlockedUsersActivity.class));
                }
            });
        } else if (itemId == R.id.action_filter) {
            filterLauncher.launch(new Intent(getActivity(), FeedFilterActivity.class));
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets the ad callbacks, refreshes the credits, marks the news as pending for onPostResume,
     * schedules extras handling, starts pending media uploads and may reset the reward count.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Appodeal.setInterstitialCallbacks(new BaseClickAction());
        Appodeal.setBannerCallbacks(new BaseBannerCallback());
        refreshUserState();
        fetchNewsPending = true;
        handleLaunchExtras();
        MediaUploadJob.startUploads();
        resetPendingRewardCount();
    }

    /**
     * The news fetch is posted 600 ms later and the flag is cleared in the same pass, so later
     * resumes do not fetch again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (fetchNewsPending) {
            handler.postDelayed(MainActivity.this::fetchNewsFromLastLogin, 600L);
            fetchNewsPending = false;
        }
    }

    /**
     * For request code 2, the first denied result adds a LocationPromptFragment and stops. If
     * nothing was denied, including an empty results array, the location prompt is shown when the
     * foreground location service is not running; otherwise location is requested quietly. Other
     * codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    locationPromptFragment = LocationPromptFragment.newInstance(true, false, fragmentFlag);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(locationPromptFragment, LocationPromptFragment.class.getSimpleName());
                    transaction.commit();
                    return;
                }
            }
            if (!ForegroundOnlyLocationService.isServiceRunning(getApplicationContext())) {
                showLocationPrompt();
            } else {
                requestLocationQuietly();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * For a user with a null or empty bio, the delayed dialog is posted only when
     * LocationPromptDialog.shouldShow allows it. Billing is resumed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && (user.getBio() == null || TextUtils.isEmpty(user.getBio()))) {
            if (LocationPromptDialog.shouldShow(getApplicationContext())) {
                handler.postDelayed(MainActivity.this::showDialogDelayed, 2000L);
            }
        }
        FeedManager.getInstance().resumeBilling();
    }

    /**
     * The selected tab is saved under "last_tab_id", which setupContent reads back, but only when
     * binding exists.
     */
    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        if (binding != null) {
            outState.putInt("last_tab_id", binding.bottomBar.bottomNavigation.getSelectedItemId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean shouldBindLocation() {
        return true;
    }

    /**
     * The response code is not used. Purchases are processed on the UI thread because
     * handlePurchases reads the session and starts store queries from there.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        runOnUiThread(() -> handlePurchases(purchases));
    }

    @Override
    public void onPurchaseAcknowledged(String purchaseToken, BillingResult result) {

    }

    /**
     * The username is lowercased and the app language is attached before the update is sent. The
     * update is fire-and-forget with errors reported. UserInfoUpdatedEvent is posted immediately,
     * without waiting for the server.
     */
    @Override
    public void onProfileUpdated(String username) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        user.setUsername(username != null ? username.toLowerCase() : username);
        user.setLanguageCode(AppConfig.getInstance().getLanguage(getApplicationContext()));
        ApiClient.getInstance().updateUser(user.getId(), user).subscribe(u -> { }, ErrorReporter::report);
        EventBusHelper.getDefault().post(new UserInfoUpdatedEvent());
    }

    /**
     * Sets the points on the in-memory session user only; SessionManager.saveUser is not called.
     */
    public void setUserRewardPoints(int rewardPoints) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            user.setRewardPoints(rewardPoints);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserCreditsUpdatedEvent event) {
        updateCreditsText();
    }

    /**
     * Finishes the activity when there is no session user. Otherwise the credits count is shown as
     * plain digits.
     */
    public void updateCreditsText() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        String creditsText = String.valueOf(user.getCredits());
        binding.tvCredits.setText(creditsText);
    }

    /**
     * The base handler runs first. On the meet tab with the viewed-me page open, that page is
     * refreshed and the method returns. On the fans tab, the fans fragment stops polling.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        super.onEvent(event);
        int currentTab = binding.bottomBar.bottomNavigation.getSelectedItemId();
        if (currentTab == R.id.tab_action_meet) {
            if (mainTabsFragment != null) {
                if (MainTabsFragment.TabsAdapter.VIEWED_ME_TAB == mainTabsFragment.getCurrentPage()) {
                    mainTabsFragment.refreshViewedMeTab();
                    return;
                }
            }
        }
        if (currentTab == R.id.tab_action_my_fans) {
            if (myFansFragment != null) {
                myFansFragment.stopPolling();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyFansCountUpdatedEvent event) {
        updateMyFansBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewedMeCountUpdatedEvent event) {
        updateViewedMeBadge();
    }

    /**
     * Second path for opening a conversation from a push. Once the pusher reaches CONNECTED, an id
     * still present on the intent is opened and removed, so handleNotificationExtras will not open
     * it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PusherConnectionEvent event) {
        if (event.getState() != ConnectionState.CONNECTED) {
            return;
        }

        if (getIntent() == null || getIntent().getExtras() == null || TextUtils.isEmpty(getIntent().getExtras().getString("conversation_id"))) {
            return;
        }

        String extra = getIntent().getExtras().getString("conversation_id");
        if (extra != null) {
            InboxConversationActivity.openConversation(this, Integer.parseInt(extra));
            getIntent().removeExtra("conversation_id");
        }
    }

    /** A purchase the server has taken is consumed or acknowledged in the store. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConsumeAfterPurchaseEvent event) {
        FeedManager.getInstance().consumePurchase(event);
    }

    /**
     * Moves the bar to meet, which runs the tab listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenMeetEvent event) {
        binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_meet);
    }

    /**
     * Uses the same path as OpenMeetEvent: it selects the meet item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWhoOnlineEvent event) {
        binding.bottomBar.bottomNavigation.setSelectedItemId(R.id.tab_action_meet);
    }

    /**
     * The inbox badge combines several sources, so each of these four events recomputes the whole
     * count instead of adjusting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InboxUnreadMessagesCountChangedEvent event) {
        updateInboxBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnreadCharmsCountChangedEvent event) {
        updateInboxBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscountPackageUpdateEvent event) {
        updateInboxBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DiscountRandomRewardUpdateEvent event) {
        updateInboxBadge();
    }

    /**
     * Visibility is set before progress is written. A progress of 100 hides the bar even when no
     * finished flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadFileOnProgressEvent event) {
        if (event.isStarted()) {
            binding.bottomBar.uploadProgress.setVisibility(View.VISIBLE);
        }
        if (event.isFailed() || event.isFinished()) {
            binding.bottomBar.uploadProgress.setVisibility(View.GONE);
        }
        binding.bottomBar.uploadProgress.setProgress(event.getProgress());
        if (event.getProgress() == 100) {
            binding.bottomBar.uploadProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Follows the same save-then-show pattern as the viewed-me notification: the record is saved
     * on io, then the dialog gets its id so accepting can mark it read.
     */
    private void showLikedNotification(NewsFromLastLogin newsFromLastLogin) {
        String message = getString(R.string.tw_notifications_message_people_liked, ViewUtils.formatNumber(getActivity(), newsFromLastLogin.getLikesCount()));
        final long created_at = System.currentTimeMillis();
        Notification notification = new Notification();
        notification.setCreatedAt(created_at);
        notification.setUpdatedAt(created_at);
        notification.setInfo(new Notification.WhoLikedMeInfo(newsFromLastLogin.getLikesCount()));

        DataAccess.saveNotificationAsync(notification)
                .subscribeOn(BackgroundSchedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((Long l) -> showPeopleLikedNotification(message, l), ErrorLogger::log);
    }

    /**
     * Creates the badge on first use, writes the count, and pushes the same count to the launcher
     * icon off the main thread.
     */
    protected void updateInboxBadge() {
        if (inboxBadge == null) {
            int inboxTabIndex = findMenuItemIndex(R.id.tab_action_inbox);
            if (inboxTabIndex != -1) {
                inboxBadge = createBadgeView(inboxTabIndex);
            }
        }
        int count = getInboxBadgeCount();

        ViewUtils.setBadgeText(inboxBadge, count);
        scheduleInboxBadgeUpdate(count);
    }
    /**
     * Runs updateAppBadge on the io scheduler and stops at ON_DESTROY; errors are printed.
     */
    private void scheduleInboxBadgeUpdate(final int count) {
        Completable.fromAction(() -> updateAppBadge(count))
                .subscribeOn(BackgroundSchedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(MainActivity::onBadgeUpdated, Throwable::printStackTrace);
    }

    /**
     * When the billing client reports ready, billing is resumed, as in onResume.
     */
    @Override
    public void onBillingClientReady() {
        FeedManager.getInstance().resumeBilling();
    }

    /**
     * Refreshes the credits, inbox and me badges.
     */
    private void refreshAllBadges() {
        refreshUserState();
        updateInboxBadge();
        updateMeBadge();
    }

    /**
     * Searches the bottom menu in order and returns the position of the first item with the given
     * id, or -1 when it is absent; callers then skip creating that badge.
     */
    private int findMenuItemIndex(int menuItemId) {
        int bottomBarMenuItemCount = binding.bottomBar.bottomNavigation.getItemCount();
        Menu bottomBarMenuItems = binding.bottomBar.bottomNavigation.getMenu();

        for (int i = 0; i < bottomBarMenuItemCount; i++) {
            MenuItem item = bottomBarMenuItems.getItem(i);
            if (item.getItemId() == menuItemId) {
                return i;
            }
        }

        return -1;
    }
}
