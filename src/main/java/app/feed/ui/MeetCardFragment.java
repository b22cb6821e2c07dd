/*
 * Shows a swipeable deck of profile cards, with native ads and promotional cards placed between
 * them, and acts on card actions (like, hi, skip, rewind, message) that arrive as EventBus events.
 * The deck is filled first from the local database, then page by page from the API whenever eight
 * or fewer cards remain; fetched users are stored in the database, and ids of users already swiped
 * are kept in preferences and sent back as exclusions. A bottom sheet, inflated on first use,
 * shows the details of a tapped card. Creating the view starts a chain of queued dialogs in a
 * fixed order: warning, daily coins, sale event, then the welcome intro; a daily set of likes may
 * open separately, once per day. Shared counters and flags decide where ads and promo cards go,
 * and reloadCards and resetDeck rebuild the deck and reset them to different degrees.
 */
package app.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.innovate.SingaporeSocial.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.fragments.dialog.report.ReportDialog;
import com.mingle.twine.models.AvailableItem;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.MeetCardPlayableEvent;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.User;
import com.mingle.twine.models.WarningInfo;
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged;
import com.mingle.twine.models.eventbus.FeedUserFilterChanged;
import com.mingle.twine.models.eventbus.FeedUserRemindedEvent;
import com.mingle.twine.models.eventbus.FeedUsersLikedEvent;
import com.mingle.twine.models.eventbus.InteractedUserEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.eventbus.RemoveFeedUserEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.room.TwineRoomDatabase;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardCallback;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardFeedUser;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardNative;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardRewardVideo;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardSaleEventCampaign;
import com.mingle.twine.views.adapters.viewholder.meetcard.MeetCardUpgradeAccount;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import actions.BaseClickAction;

import ads.AdManager;
import app.ads.FeedTypes;

import analytics.AnalyticsContext;
import analytics.AnalyticsTracker;

import app.user.ApiClient;

import app.home.BaseAdFragment;

import bindings.FragmentMeetCardBinding;
import bindings.MeetCardSheetBinding;

import dates.DateFormatter;

import dialogs.DailyCoinsDialog;
import dialogs.OptionDialog;
import dialogs.SaleEventDialog;
import dialogs.WaitDialog;
import dialogs.WarningDialog;
import dialogs.WelcomeDialog;

import app.helpers.ErrorLogger;
import app.helpers.BlockHelper;

import app.core.AppConfig;
import managers.PrefsManager;
import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import rx.RxUtils;

import sheets.PromptSheetFragment;

import app.storage.DataAccess;

import app.util.AppLocaleUtils;
import app.util.DebouncedClickListener;
import utils.DialogQueue;
import app.util.DialogUtils;
import app.util.FeedManager;
import app.util.ViewUtils;

import widgets.ClickUtils;
import widgets.LabelViewFactory;

/**
 * Also serves as the listener for the profile actions dialog opened from the sheet's more button,
 * which calls back into onBlock and onReport.
 */
public class MeetCardFragment extends BaseAdFragment implements ProfileActionDialog.ProfileActionListener {
    /**
     * Main view binding, assigned in createContentView; releaseCards and reloadCards check it for
     * null, while the event handlers assume it is set.
     */
    private FragmentMeetCardBinding binding;
    /**
     * Stays null until the profile stub is inflated by the first NAME_AND_AGE event; later events
     * rebind data into the same views.
     */
    private MeetCardSheetBinding detailBinding;
    /**
     * Created lazily on the first bindProfile and then reused, so each later bind hands the
     * behavior the same callback instance.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    /**
     * Guards loadFeed against overlapping requests: set before the API call and cleared on success
     * or error; reloadCards forces it back to false.
     */
    private boolean loading;
    /**
     * These three flags make sure each special card (upgrade, reward video, sale event) is placed
     * at most once per deck. resetDeck clears all three, and the UserReloadedEvent handler clears
     * the upgrade and sale flags.
     */
    private boolean upgradeShown;
    private boolean rewardVideoShown;
    private boolean saleEventShown;

    /**
     * Next API page to request. It starts at 1, advances only after a successful load, and is
     * reset only by resetDeck.
     */
    private int page = 1;
    /**
     * Number of user cards added since the last reset. It serves as the position used to decide
     * where ads go.
     */
    private int cardIndex = 0;
    /**
     * Position of the last ad or special card; 0 means none has been placed yet in this deck. For
     * example, with an interval of 5, the first slot is at position 4, and the next one is at
     * position 9 or later.
     */
    private int nativeAdIndex = 0;
    private final int nativeAdInterval = FeedTypes.getAdInterval(FeedTypes.FeedType.MEET);
    /**
     * Interstitial pacing: user cards shown since the last interstitial wait, and the number of
     * interstitial waits completed. countAdShown updates both.
     */
    private int cardsSinceAd = 0;
    private int adsShown = 0;
    /**
     * Makes the welcome check run at most once per fragment instance, even though several paths
     * call checkIntro.
     */
    private boolean introChecked;
    /**
     * Set from outside through setRefreshOnResume; the next onResume consumes it and reapplies the
     * swipe view setup once.
     */
    private boolean refreshOnResume;

    /**
     * User on the card most recently reported by meetCardCallback. The profile sheet, block,
     * report and interaction events all read it, and it can be null.
     */
    private FeedUser currentUser;
    /**
     * Created with the looper of the thread that builds the fragment; used to delay the hi tip and
     * the undo of refused swipes.
     */
    private final Handler handler = new Handler();

    /**
     * Kept as a field so the same Runnable instance is posted each time a hi is sent.
     */
    private final Runnable hiTipRunnable = this::showHiTip;
    /**
     * One callback shared by every card in the deck; each card reports through it when it becomes
     * the shown card.
     */
    private final MeetCardCallback meetCardCallback = new MeetCardCallback() {
        @Override
        public void onFeedUserShown(@Nullable FeedUser feedUser) {
            MeetCardFragment.this.currentUser = feedUser;
            // Only user cards count toward interstitial pacing; a null user leaves the counters
            // untouched.
            if (feedUser != null) maybeShowInterstitial();
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the base class places the returned root.
        binding = FragmentMeetCardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Stops touch swiping on the deck; setupSwipeView turns it back on.
     */
    public void releaseCards() {
        if (binding != null) {
            binding.swipeView.disableTouchSwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MeetCardFeedUser.MeetCardInteractEvent event) {
        if (event == null || event.getFeedUser() == null) return;

        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.NAME_AND_AGE) {
            // On the first tap, the sheet is bound from the stub's inflate listener, so
            // detailBinding exists before bindProfile reads it. If the stub has already been
            // consumed, nothing is inflated.
            if (detailBinding == null) {
                ViewStub stub = binding.stubProfile.getViewStub();
                if (stub != null) {
                    stub.setOnInflateListener((pStub, pInflated) -> onInteractSheetInflated(event, pStub, pInflated));
                    stub.inflate();
                }
            } else {
                bindProfile(event.getFeedUser());
            }
        }
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.REWIND) {
            rewindToCard(event.getFeedUser());
        }
        // Skip records the user as seen, then closes the sheet and swipes the top card out with
        // doSwipe(false).
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SKIP) {
            markCardSeen(event.getFeedUser());
            hideProfile(false);
        }
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.MESSAGE) {
            openMessage(event.getFeedUser());
        }
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.LIKE) {
            likeCard(event.getFeedUser(), event.getIvSwipeOut(), true);
        }
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.HI) {
            sayHi(event.getFeedUser(), event.getIvSwipeOut(), event.ivSwipeIn);
        }
        // The card was already swiped away by touch, so it is only recorded as seen.
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SWIPED_OUT) {
            markCardSeen(event.getFeedUser());
        }
        // A touch swipe-in has already moved the card, so likeCard is told not to swipe again. If
        // the like is refused, handleLike undoes that swipe.
        if (event.action == MeetCardFeedUser.MeetCardInteractEvent.ACTION.SWIPED_IN) {
            likeCard(event.getFeedUser(), event.getIvSwipeOut(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the setup call, so the refresh happens once per request.
        if (refreshOnResume) {
            refreshOnResume = false;
            setupSwipeView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // MeetCardPlayableEvent is posted true on start and false on stop, so listeners know
        // whether the deck is visible.
        EventBus.getDefault().post(new MeetCardPlayableEvent(true));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().post(new MeetCardPlayableEvent(false));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Deferred until after layout because the swipe decor takes the swipe view's width and
        // height, which are still 0 before the first layout pass.
        ViewUtils.runAfterLayout(binding.swipeView, this::setupSwipeView);
        // The listener receives the number of cards left after each removal; onCardsRemaining uses
        // it to prefetch and to show the empty state.
        binding.swipeView.addItemRemoveListener(this::onCardsRemaining);
        // Cards stored in the database are shown first; the API is called from onFeedLoaded only
        // when they are missing or few.
        loadUsers();

        // Starts the dialog chain: warning, then daily coins, then sale event, then welcome intro.
        // Each step starts the next one when it is skipped or dismissed.
        checkWarningDialog();
        checkDailyLikes();

        // Taps on the filter button within 300 ms of the previous one are ignored, so repeated
        // taps do not open several filter screens.
        binding.btnFilter.setOnClickListener(new DebouncedClickListener(300L) {
            @Override
            public void onDebouncedClick(@Nullable View v) {
                runWithActivity(this::openFilter);
            }

            private void openFilter(FragmentActivity activity) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).runOnUiThreadAction(new BaseClickAction() {
                        @Override
                        public void proceed() {
                            startActivity(new Intent(activity, FeedFilterActivity.class));
                        }
                    });
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUserFilterChanged event) {
        refreshDeck();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent event) {
        Collection<Object> resolvers = binding.swipeView.getAllResolvers();
        for (Object resolver : resolvers) {
            if (resolver instanceof MeetCardNative || resolver instanceof MeetCardRewardVideo || resolver instanceof MeetCardSaleEventCampaign || resolver instanceof MeetCardUpgradeAccount) {
                reloadCards();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUsersLikedEvent event) {
        Collection<Object> resolvers = binding.swipeView.getAllResolvers();
        for (Object resolver : resolvers) {
            if (resolver instanceof MeetCardFeedUser) {
                FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
                if (event.getUserIds().contains(feedUser.getId())) {
                    reloadCards();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserReloadedEvent event) {
        // Two mismatches trigger a rebuild: a sale became active while an upgrade card was placed,
        // or the sale ended while a sale card was placed. Both flags are cleared in either case,
        // but the deck is reloaded only if such a card is still in it.
        boolean isSaleEventShownOnGUI = saleEventShown;
        boolean isSaleEventShownOnAPI = FeedManager.getInstance().isSaleActive();
        if ((isSaleEventShownOnAPI && upgradeShown) || (!isSaleEventShownOnAPI && isSaleEventShownOnGUI)) {
            upgradeShown = false;
            saleEventShown = false;
            Collection<Object> resolvers = binding.swipeView.getAllResolvers();
            for (Object resolver : resolvers) {
                if (resolver instanceof MeetCardSaleEventCampaign || resolver instanceof MeetCardUpgradeAccount) {
                    reloadCards();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedSearchHiddenChanged event) {
        // The intro check runs when search becomes visible again; introChecked keeps it from
        // running twice.
        if (!event.isHidden()) {
            checkIntro();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InteractedUserEvent event) {
        if (currentUser != null && currentUser.getId() == event.getUserId()) {
            if (event.getInteraction().isLiked() || event.getInteraction().isSentHi()) {
                hideProfile(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveFeedUserEvent event) {
        if (currentUser != null && currentUser.getId() == event.getUserId()) {
            Collection<Object> resolvers = binding.swipeView.getAllResolvers();
            for (Object resolver : resolvers) {
                if (resolver instanceof MeetCardFeedUser) {
                    MeetCardFeedUser view = (MeetCardFeedUser) resolver;
                    FeedUser feedUser = view.getFeedUser();
                    if (feedUser != null && feedUser.getId() == event.getUserId()) {
                        view.setEnabledForUndo(false);
                        break;
                    }
                }
            }
            hideProfile(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedUserRemindedEvent event) {
        Object resolver = binding.swipeView.getRestoreResolverOnUndo();
        if (resolver instanceof MeetCardFeedUser) {
            FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
            if (feedUser != null && feedUser.getId() == event.getUserId()) {
                binding.swipeView.setRestoreResolverOnUndo(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMatchedNotificationEvent event) {
        Object resolver = binding.swipeView.getRestoreResolverOnUndo();
        if (resolver instanceof MeetCardFeedUser) {
            FeedUser feedUser = ((MeetCardFeedUser) resolver).getFeedUser();
            if (feedUser != null && (feedUser.getId() == event.getUserId() || feedUser.getId() == event.getOtherUserId())) {
                binding.swipeView.setRestoreResolverOnUndo(null);
            }
        }

        Collection<Object> resolvers = binding.swipeView.getAllResolvers();
        boolean reloadCards = false;
        for (Object r : resolvers) {
            if (r instanceof MeetCardFeedUser) {
                FeedUser f = ((MeetCardFeedUser) r).getFeedUser();
                if (f != null) {
                    if (f.getId() == event.getUserId() || f.getId() == event.getOtherUserId()) {
                        reloadCards = true;
                        break;
                    }
                }
            }
        }
        if (reloadCards) {
            reloadCards();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadRewardVideoEvent event) {
        Collection<Object> resolvers = binding.swipeView.getAllResolvers();
        for (Object r : resolvers) {
            if (r instanceof MeetCardRewardVideo) {
                reloadCards();
                break;
            }
        }
    }

    /**
     * Posted 400 ms after a hi is sent, through hiTipRunnable.
     */
    private void showHiTip() {
        runWithActivity(MeetCardFragment::showHiTipOnce);
    }

    private static void showHiTipOnce(FragmentActivity activity) {
        // The preference flag is cleared right after the tip is shown, so it appears only once per
        // installation state.
        if (AppConfig.getInstance().shouldShowHiTip(activity)) {
            DialogUtils.showHiTip();
            AppConfig.getInstance().setShowHiTip(activity, false);
        }
    }

    /**
     * Binds the newly inflated sheet. It is hidden and made hideable first, so it starts closed;
     * once it has a real size, its measured height becomes the peek height.
     */
    private void onInteractSheetInflated(final MeetCardFeedUser.MeetCardInteractEvent event, final ViewStub pStub, final View pInflated) {
        detailBinding = MeetCardSheetBinding.bind(pInflated);
        BottomSheetBehavior behavior = getBottomSheetBehavior(detailBinding.scrollProfile);
        if (behavior != null) {
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        detailBinding.scrollProfile.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout passes with zero size are ignored. The listener removes itself after the
                // first sized pass, so the peek height is set once.
                if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                    detailBinding.scrollProfile.removeOnLayoutChangeListener(this);
                    BottomSheetBehavior bottomSheetBehavior = getBottomSheetBehavior(detailBinding.scrollProfile);
                    if (bottomSheetBehavior != null) {
                        bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
                    }
                }
            }
        });
        bindProfile(event.getFeedUser());
    }

    /**
     * Rewind acts on the swipe view's undo target rather than on the event's user; see rewindCard.
     */
    private void rewindToCard(final FeedUser feedUser) {
        runWithActivity(this::rewindCard);
    }

    /**
     * The flag is true when the card still has to be animated away, as with a button tap, and
     * false when a touch swipe has already moved it.
     */
    private void likeCard(final FeedUser feedUser, final ImageView ivSwipeIn, final boolean isSwipeOut) {
        runWithActivity((FragmentActivity activity) -> handleLike(feedUser, isSwipeOut, ivSwipeIn, activity));
    }

    private void sayHi(final FeedUser feedUser, final ImageView ivSwipeOut, final ImageView ivSwipeIn) {
        runWithActivity(a -> handleHi(feedUser, ivSwipeOut, ivSwipeIn, a));
    }

    /**
     * Checks run in this order: already liked, then approval, then block state, then the like
     * itself. An already liked user is only swiped away. A blocked user gets an unblock
     * confirmation. An unapproved account gets the add-photo prompt. A refused touch swipe is
     * undone after a delay.
     */
    private void handleLike(final FeedUser feedUser, final boolean isSwipeOut, final ImageView ivSwipeIn, final FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && feedUser != null) {
            if (feedUser.isLiked()) {
                if (isSwipeOut) {
                    binding.swipeView.doSwipe(true);
                }
                return;
            }

            if (user.isApproved()) {
                // Blocked in either direction is checked before anything is sent. Confirming the
                // dialog unblocks the user but does not send the like.
                if (BlockHelper.isBlocked(user.getId(), feedUser.getId())) {
                    DialogUtils.showConfirm(activity, "", getString(R.string.tw_unblock_required), view -> unblockFromLike(activity, feedUser, view), null);
                    if (!isSwipeOut) {
                        delayUndoSwipe();
                    }
                } else {
                    // On success the card is swiped away if needed, then recorded as seen before
                    // the like is reported with source "meet".
                    if (isSwipeOut) {
                        binding.swipeView.doSwipe(true);
                    }
                    markCardSeen(feedUser);
                    AnalyticsContext.source = "meet";
                    ((BaseActivity) activity).sendFeedActionDefault(feedUser, true, "ALL_SCREEN");
                    ivSwipeIn.setImageResource(R.drawable.ic_heart_filled);
                }
            } else {
                if (!isSwipeOut) {
                    delayUndoSwipe();
                }
                showAddPhotoPrompt();
            }
        }
    }

    /**
     * Handler for the confirm button: unblocks using both the user id and the inbox user id.
     */
    private static void unblockFromLike(final FragmentActivity activity, final FeedUser feedUser, final View view) {
        ((BaseActivity) activity).unblockUser(feedUser.getId(), feedUser.getInboxUserId());
    }

    private static void unblockFromHi(final FragmentActivity activity, final FeedUser feedUser, final View view) {
        ((BaseActivity) activity).unblockUser(feedUser.getId(), feedUser.getInboxUserId());
    }

    /**
     * For approved accounts, the hi price is compared with the credit balance; a balance equal to
     * the price is enough (for example, price 10 with 10 credits). Below the price, a watch-ad
     * dialog offers the hi paid by ads. Unapproved accounts get the add-photo prompt.
     */
    private void handleHi(final FeedUser feedUser, final ImageView ivSwipeIn, final ImageView ivSwipeOut, final FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && feedUser != null) {
            if (user.isApproved()) {
                if (user.getCredits() >= user.getConfig().getPrices().getHiPrice()) {
                    if (BlockHelper.isBlocked(user.getId(), feedUser.getId())) {
                        DialogUtils.showConfirm(activity, "", getString(R.string.tw_unblock_required), view -> unblockFromHi(activity, feedUser, view), null);
                    } else if (AppConfig.getInstance().getHiConfirmCount(activity) < 1) {
                        AppConfig.getInstance().setHiConfirmCount(activity, AppConfig.getInstance().getHiConfirmCount(activity) + 1);
                        DialogUtils.showHiConfirm(activity, feedUser, new OptionDialog.Listener() {
                            @Override
                            public void onCancel() {
                                // ignore
                            }

                            @Override
                            public void onConfirm() {
                                sendMessageFrom(feedUser, "coin", ivSwipeIn, ivSwipeOut);
                            }
                        });
                    } else {
                        sendMessageFrom(feedUser, "coin", ivSwipeIn, ivSwipeOut);
                    }
                } else {
                    DialogUtils.showWatchAdDialog(activity, "say_hi", () -> sayHiFromAds(feedUser, ivSwipeIn, ivSwipeOut));
                }
            } else {
                showAddPhotoPrompt();
            }
        }
    }

    /**
     * Reward path from the watch-ad dialog: the same send, tagged with source "ads".
     */
    private void sayHiFromAds(final FeedUser feedUser, final ImageView ivSwipeIn, final ImageView ivSwipeOut) {
        sendMessageFrom(feedUser, "ads", ivSwipeIn, ivSwipeOut);
    }

    /**
     * The source string is "coin" for paid hi messages and "ads" for hi messages unlocked by a
     * video, and it is passed through to BaseActivity.sayHi.
     */
    private void sendMessageFrom(final FeedUser feedUser, final String source, final ImageView ivSwipeIn, final ImageView ivSwipeOut) {
        runWithActivity((FragmentActivity activity) -> sendHi(ivSwipeOut, feedUser, source, ivSwipeIn, activity));
    }

    /**
     * Sends a hi. The tip is scheduled first, then the icon is set, the card is swiped in and
     * recorded as seen, and the hi is reported. If the session already liked this user, the heart
     * icon is set as well.
     */
    private void sendHi(final ImageView ivSwipeIn, final FeedUser feedUser, final String source, final ImageView ivSwipeOut, final FragmentActivity activity) {
        if (!(activity instanceof BaseActivity)) return;

        handler.postDelayed(hiTipRunnable, 400L);
        if (ivSwipeIn != null) {
            ivSwipeIn.setImageResource(R.drawable.tw_ic_hi_green);
        }

        binding.swipeView.doSwipe(true);
        markCardSeen(feedUser);
        AnalyticsContext.source = "meet";
        ((BaseActivity) activity).sayHi(feedUser, source, "ALL_SCREEN");

        if (SessionManager.getInstance().hasLiked(feedUser.getId())) {
            ivSwipeOut.setImageResource(R.drawable.ic_heart_filled);
        }
    }

    /**
     * Posted by delayUndoSwipe; it goes through runWithActivity like the other UI actions.
     */
    private void undoSwipeDelayed() {
        runWithActivity(this::undoSwipe);
    }

    private void undoSwipe(final FragmentActivity activity) {
        binding.swipeView.undoLastSwipe();
    }

    /**
     * Fetches the next page unless a load is in flight or there is no session user. The spinner
     * shows only for page 1 on an empty deck, so top-up loads happen silently behind the visible
     * cards.
     */
    private void loadFeed() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (loading || user == null) return;

        loading = true;
        if (page == 1 && binding.swipeView.getChildCount() <= 0) {
            binding.progressLoading.setVisibility(View.VISIBLE);
        }
        AnalyticsTracker.trackFeedRequest("meet");
        // Ids already stored as seen for this user, and those of the cards in the deck, are sent
        // with the request, so the same users are not served again.
        List excludedUserIds = PrefsManager.getInstance().getSeenUserIds(getContext(), user.getId());
        for (Object card : binding.swipeView.getAllResolvers()) {
            if (card instanceof MeetCardFeedUser) excludedUserIds.add(((MeetCardFeedUser) card).getFeedUser().getId());
        }
        ApiClient.getInstance()
                .getFeedUsers(page, excludedUserIds).compose(RxUtils.applySchedulers())
                .map(list -> {
                    // Users whose status marks them as excluded are dropped; users without a
                    // status are kept.
                    List<FeedUser> cleanList = new ArrayList<>();
                    for (FeedUser fu : list) {
                        if (fu.getStatus() == null || !fu.getStatus().isExcluded()) {
                            cleanList.add(fu);
                        }
                    }
                    return cleanList;
                })
                .flatMap(list -> Single.fromCallable(() -> {
                    // Each user gets a distinct, increasing timestamp in API order. For example,
                    // three users fetched at time T get T, T+1 and T+2.
                    int sk = 0;
                    for (FeedUser u : list) {
                        // Flags the user as a deck member before storing; markCardSeen clears it
                        // once the card is swiped.
                        u.setInMeetDeck(true);
                        long baseTs = System.currentTimeMillis() + sk;
                        u.setCreatedTime(baseTs);
                        u.setUpdatedAt(baseTs);
                        sk++;
                    }
                    TwineRoomDatabase
                            .getInstance(TwineApplication.getInstance()).twineDao().insertFeedUsers(list);
                    return list;
                }).compose(RxUtils.applySchedulers()))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> {
                    // The page counter advances only on success, so a failed page is requested
                    // again on the next call.
                    page++;
                    binding.progressLoading.setVisibility(View.GONE);
                    addCards(list);
                    // The empty state follows the deck contents: it shows if the page added
                    // nothing and no cards were already there.
                    setEmptyState(binding.swipeView.getChildCount() <= 0);
                    loading = false;
                }, throwable -> {
                    // On failure, the spinner is hidden and loading is cleared, so a later
                    // remaining-count callback can retry.
                    binding.progressLoading.setVisibility(View.GONE);
                    setEmptyState(binding.swipeView.getChildCount() <= 0);
                    loading = false;
                    ErrorLogger.log(throwable);
                });
    }

    /**
     * Each user card is followed by an ad-slot check at its own index, so ads sit between user
     * cards. When an undo target exists, the first user card in the deck refreshes its rewind
     * state afterwards.
     */
    private void addCards(List<FeedUser> feedUsers) {
        if (feedUsers != null) {
            for (FeedUser feedUser : feedUsers) {
                binding.swipeView.addView(new MeetCardFeedUser(binding.swipeView, feedUser, meetCardCallback));
                addNativeAdIfNeeded(cardIndex);
                cardIndex++;
            }

            if (binding.swipeView.getRestoreResolverOnUndo() != null) {
                Collection<Object> resolvers = binding.swipeView.getAllResolvers();
                for (Object r : resolvers) {
                    if (r instanceof MeetCardFeedUser) {
                        ((MeetCardFeedUser) r).updateRewindStatus();
                        break;
                    }
                }
            }
        }
    }

    private void onCardsRemaining(final int remaining) {
        // Prefetching starts when eight or fewer cards remain; loadFeed ignores the call while a
        // request is running.
        if (remaining <= 8) {
            loadFeed();
        }
        // When the deck runs out, the spinner shows if a page is still coming; otherwise the empty
        // state appears.
        if (remaining <= 0) {
            if (loading) {
                binding.progressLoading.setVisibility(View.VISIBLE);
            } else {
                setEmptyState(true);
            }
        }
    }

    /**
     * With interval N, the first slot opens at position N-1 and later slots at nativeAdIndex+N or
     * beyond. A special card takes the slot ahead of a native ad. If neither is available,
     * nativeAdIndex stays unchanged and the next position tries again. For example, with N=5 and
     * no ad ready at position 4, position 5 is tried next.
     */
    private void addNativeAdIfNeeded(final int position) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;

        if (nativeAdIndex == 0) {
            if (position >= (nativeAdInterval - 1)) {
                if (addSpecialCardIfNeeded()) {
                    nativeAdIndex = position;
                    return;
                }

                if (FeedTypes.isNativeAdReady()) {
                    NativeAd nativeAd = FeedTypes.getNativeAd();
                    if (nativeAd != null) {
                        nativeAdIndex = position;
                        binding.swipeView.addView(new MeetCardNative(nativeAd, meetCardCallback));
                    }
                }
            }
        } else if (position >= (nativeAdIndex + nativeAdInterval)) {
            if (addSpecialCardIfNeeded()) {
                nativeAdIndex = position;
                return;
            }

            if (FeedTypes.isNativeAdReady()) {
                NativeAd nativeAd = FeedTypes.getNativeAd();
                if (nativeAd != null) {
                    nativeAdIndex = position;
                    binding.swipeView.addView(new MeetCardNative(nativeAd, meetCardCallback));
                }
            }
        }
    }

    /**
     * Account age is measured in whole hours from the creation date; an unparseable date counts
     * from 0, so it always passes. The order of preference is reward video, then sale event, then
     * upgrade. The reward and upgrade cards need the age threshold (for example, 30 hours against
     * 24), while the sale card does not.
     */
    private boolean addSpecialCardIfNeeded() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null || user.getConfig() == null) return false;
        if (TextUtils.isEmpty(user.getCreatedAt())) return false;

        long diff = Calendar.getInstance().getTime().getTime();
        Date dateTime = DateFormatter.parse(user.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        long createdTime = dateTime != null ? dateTime.getTime() : 0;
        diff -= createdTime;
        boolean refreshMeetCard = (diff / DateUtils.HOUR_IN_MILLIS) >= user.getConfig().getSpecialCardHours();

        if (refreshMeetCard && !rewardVideoShown && user.isFreeUser() && FeedManager.getInstance().getRewardVideoCoins() > 0
                && !FeedManager.getInstance().isRewardVideoCardDismissed() && user.isRewardVideoEnabled() && !FeedManager.getInstance().isRewardVideoLimitReached()) {
            binding.swipeView.addView(new MeetCardRewardVideo(binding.swipeView, FeedManager.getInstance().getRewardVideoCoins(), meetCardCallback));
            rewardVideoShown = true;
            return true;
        } else if (!saleEventShown && user.isFreeUser() && FeedManager.getInstance().isSaleActive() && !FeedManager.getInstance().isSaleEventCardDismissed()) {
            SaleEventCampaign saleEventCampaign = FeedManager.getInstance().getSaleEventCampaign();
            binding.swipeView.addView(new MeetCardSaleEventCampaign(binding.swipeView, saleEventCampaign, meetCardCallback));
            saleEventShown = true;
            return true;
        } else if (refreshMeetCard && !upgradeShown && user.isFreeUser() && !FeedManager.getInstance().isSaleActive() && !FeedManager.getInstance().isUpgradeCardDismissed()) {
            binding.swipeView.addView(new MeetCardUpgradeAccount(binding.swipeView, meetCardCallback));
            upgradeShown = true;
            return true;
        }
        return false;
    }

    /**
     * The deck and the empty layout are toggled together, so exactly one of them is visible.
     */
    private void setEmptyState(boolean isShown) {
        binding.swipeView.setVisibility(isShown ? View.GONE : View.VISIBLE);
        binding.layoutEmpty.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    private void setupSwipeView() {
        // Re-enables touch swiping, then configures three visible cards with undo enabled. The
        // card size comes from the swipe view's current dimensions, which is why this runs after
        // layout.
        binding.swipeView.enableTouchSwipe();
        binding.swipeView.getBuilder()
                .setDisplayViewCount(3)
                .setIsUndoEnabled(true)
                .setWidthSwipeDistFactor(15.0F)
                .setHeightSwipeDistFactor(15.0F)
                .setSwipeDecor(new com.mindorks.placeholderview.SwipeDecor()
                        .setViewWidth(binding.swipeView.getWidth())
                        .setViewHeight(binding.swipeView.getHeight())
                        .setViewGravity(Gravity.TOP)
                        .setSwipeAnimTime(350)
                        .setSwipeMaxChangeAngle(1.0F)
                        .setSwipeRotationAngle(15)
                        .setRelativeScale(0.0F)
                        .setSwipeOutMsgLayoutId(R.layout.meet_card_swipe_out)
                        .setSwipeInMsgLayoutId(R.layout.meet_card_swipe_in)
                );
    }

    /**
     * Fills the sheet for the tapped user and requires detailBinding to be inflated. Click
     * listeners are set again on each call, replacing earlier ones. The more button, expand, and
     * the sheet-close event act on currentUser, not on the argument.
     */
    private void bindProfile(FeedUser feedUser) {
        FragmentActivity activity = getActivity();
        if (feedUser == null || activity == null) return;

        binding.viewProfileOverlay.setVisibility(View.VISIBLE);

        BottomSheetBehavior behavior = getBottomSheetBehavior(detailBinding.scrollProfile);
        if (behavior != null) {
            if (bottomSheetCallback == null) {
                bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View view, float slideOffset) {
                        // ignored
                    }

                    @Override
                    public void onStateChanged(View view, int newState) {
                        // Once hidden, the sheet is scrolled back to the top so the next profile
                        // opens at its start. The overlay is removed and a closed event is posted
                        // for the current user.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            detailBinding.scrollProfile.scrollTo(0, 0);
                            binding.viewProfileOverlay.setVisibility(View.GONE);
                            if (currentUser != null) {
                                EventBus.getDefault().post(new MeetCardFeedUser.MeetCardProfileInfoEvent(currentUser.getId(), false));
                            }
                        }
                    }
                };
            }

            behavior.addBottomSheetCallback(bottomSheetCallback);
            ClickUtils.setOnClick(detailBinding.viewExpand, () -> expandProfile(behavior));
            detailBinding.btnClose.setOnClickListener(v -> {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            });
        }

        detailBinding.btnMore.setOnClickListener(v -> openProfileInfo(activity, v));

        // Age is appended only when the user's privacy settings allow it. Locale.US keeps digits
        // as ASCII, for example "Anna, 27".
        if (feedUser.getPrivacy() != null && feedUser.getPrivacy().isAgeVisible()) {
            detailBinding.tvNameAge.setText(String.format(Locale.US, "%s, %d", feedUser.getName().trim(), feedUser.getAge()));
        } else {
            detailBinding.tvNameAge.setText(feedUser.getName());
        }
        detailBinding.tvLocation.setText(feedUser.getLocation(activity.getString(R.string.tw_setting_unknown_location)));

        if (!TextUtils.isEmpty(feedUser.getAboutMe())) {
            detailBinding.tvAbout.setText(feedUser.getAboutMe());
            detailBinding.ivAbout.setVisibility(View.VISIBLE);
            detailBinding.tvAboutTitle.setVisibility(View.VISIBLE);
            detailBinding.tvAbout.setVisibility(View.VISIBLE);
        } else {
            detailBinding.ivAbout.setVisibility(View.GONE);
            detailBinding.tvAboutTitle.setVisibility(View.GONE);
            detailBinding.tvAbout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feedUser.getOccupation())) {
            detailBinding.tvOccupation.setText(feedUser.getOccupation());
            detailBinding.ivOccupation.setVisibility(View.VISIBLE);
            detailBinding.tvOccupationTitle.setVisibility(View.VISIBLE);
            detailBinding.tvOccupation.setVisibility(View.VISIBLE);
        } else {
            detailBinding.ivOccupation.setVisibility(View.GONE);
            detailBinding.tvOccupationTitle.setVisibility(View.GONE);
            detailBinding.tvOccupation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feedUser.getEducation())) {
            detailBinding.tvEducation.setText(feedUser.getEducation());
            detailBinding.ivEducation.setVisibility(View.VISIBLE);
            detailBinding.tvEducationTitle.setVisibility(View.VISIBLE);
            detailBinding.tvEducation.setVisibility(View.VISIBLE);
        } else {
            detailBinding.ivEducation.setVisibility(View.GONE);
            detailBinding.tvEducationTitle.setVisibility(View.GONE);
            detailBinding.tvEducation.setVisibility(View.GONE);
        }

        User user = SessionManager.getInstance().getCurrentUser();
        // Traits show only when the user has a primary trait key and the config lists traits. The
        // text is the primary trait name plus a space, followed by the secondary name, with keys
        // matched case-insensitively.
        if (TextUtils.isEmpty(feedUser.getPrimaryTraitKey())
                || user == null || user.getConfig() == null
                || (ViewUtils.isEmpty(user.getConfig().getPrimaryTraits()) && ViewUtils.isEmpty(user.getConfig().getSecondaryTraits()))) {
            detailBinding.ivTraits.setVisibility(View.GONE);
            detailBinding.tvTraitsTitle.setVisibility(View.GONE);
            detailBinding.tvTraits.setVisibility(View.GONE);
        } else {
            detailBinding.ivTraits.setVisibility(View.VISIBLE);
            detailBinding.tvTraitsTitle.setVisibility(View.VISIBLE);
            detailBinding.tvTraits.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (!ViewUtils.isEmpty(user.getConfig().getPrimaryTraits())) {
                for (AvailableItem item : user.getConfig().getPrimaryTraits()) {
                    if (item.getKey().equalsIgnoreCase(feedUser.getPrimaryTraitKey())) {
                        sb.append(item.getName());
                        sb.append(" ");
                        break;
                    }
                }
            }
            if (!ViewUtils.isEmpty(user.getConfig().getSecondaryTraits())) {
                for (AvailableItem item : user.getConfig().getSecondaryTraits()) {
                    if (item.getKey().equalsIgnoreCase(feedUser.getSecondaryTraitKey())) {
                        sb.append(item.getName());
                        break;
                    }
                }
            }

            detailBinding.tvTraits.setText(sb.toString());
        }

        if (ViewUtils.isEmpty(feedUser.getLanguages())) {
            detailBinding.ivLanguages.setVisibility(View.GONE);
            detailBinding.tvLanguagesTitle.setVisibility(View.GONE);
            detailBinding.tvLanguages.setVisibility(View.GONE);
        } else {
            detailBinding.ivLanguages.setVisibility(View.VISIBLE);
            detailBinding.tvLanguagesTitle.setVisibility(View.VISIBLE);
            detailBinding.tvLanguages.setVisibility(View.VISIBLE);
            // Each language code is replaced by its display name when one exists; otherwise the
            // raw value is kept. The results are joined with ", ".
            List<String> items = new ArrayList<>(feedUser.getLanguages().size());
            for (String value : feedUser.getLanguages()) {
                String label = AppLocaleUtils.getDisplayName(value);
                if (!TextUtils.isEmpty(label)) {
                    value = label;
                }
                items.add(value);
            }
            detailBinding.tvLanguages.setText(TextUtils.join(", ", items));
        }

        // A list of hobby keys takes precedence; only when it is empty is the single hobby key
        // looked up in the config.
        if (ViewUtils.isEmpty(feedUser.getHobbyKeys())) {
            if (TextUtils.isEmpty(feedUser.getHobbyKey()) || user == null || user.getConfig() == null || ViewUtils.isEmpty(user.getConfig().getHobbies())) {
                detailBinding.ivHobbies.setVisibility(View.GONE);
                detailBinding.tvHobbiesTitle.setVisibility(View.GONE);
                detailBinding.tvHobbies.setVisibility(View.GONE);
            } else {
                detailBinding.ivHobbies.setVisibility(View.VISIBLE);
                detailBinding.tvHobbiesTitle.setVisibility(View.VISIBLE);
                detailBinding.tvHobbies.setVisibility(View.VISIBLE);
                for (AvailableItem item : user.getConfig().getHobbies()) {
                    if (item.getKey().equalsIgnoreCase(feedUser.getHobbyKey())) {
                        detailBinding.tvHobbies.setText(item.getName());
                        break;
                    }
                }
            }
        } else {
            detailBinding.ivHobbies.setVisibility(View.VISIBLE);
            detailBinding.tvHobbiesTitle.setVisibility(View.VISIBLE);
            detailBinding.tvHobbies.setVisibility(View.VISIBLE);
            if (user != null && user.getConfig() != null) {
                List<String> items = new ArrayList<>();
                for (String s : feedUser.getHobbyKeys()) {
                    for (AvailableItem item : user.getConfig().getHobbies()) {
                        if (item.getKey().equalsIgnoreCase(s)) {
                            items.add(item.getName());
                            break;
                        }
                    }
                }
                if (!items.isEmpty()) {
                    detailBinding.tvHobbies.setText(TextUtils.join(", ", items));
                }
            }
        }

        // Label views are removed before rebuilding, so labels from a previous profile never
        // remain.
        if (ViewUtils.isEmpty(feedUser.getLabels())) {
            detailBinding.ivLabels.setVisibility(View.GONE);
            detailBinding.tvLabelsTitle.setVisibility(View.GONE);
            detailBinding.layoutLabels.setVisibility(View.GONE);
            detailBinding.layoutLabels.removeAllViews();
        } else {
            detailBinding.ivLabels.setVisibility(View.VISIBLE);
            detailBinding.tvLabelsTitle.setVisibility(View.VISIBLE);
            detailBinding.layoutLabels.setVisibility(View.VISIBLE);
            detailBinding.layoutLabels.removeAllViews();
            for (Label label : feedUser.getLabels()) {
                detailBinding.layoutLabels.addView(LabelViewFactory.create(activity, label, 0, R.color.tw_whitePrimary));
            }
        }
    }

    /**
     * Returns the sheet behavior only when the view's layout params are CoordinatorLayout params
     * carrying a BottomSheetBehavior; otherwise returns null, which callers check.
     */
    private BottomSheetBehavior getBottomSheetBehavior(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                return (BottomSheetBehavior) behavior;
            }
        }
        return null;
    }

    /**
     * Posts the open event before expanding, and does nothing when no user card is current.
     */
    private void expandProfile(BottomSheetBehavior behavior) {
        if (currentUser != null) {
            EventBus.getDefault().post(new MeetCardFeedUser.MeetCardProfileInfoEvent(currentUser.getId(), true));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Persists the id under the session user's id, which requires a logged-in session. The id
     * joins the exclusion list for later pages. The user is then flagged as out of the deck and
     * updated through FeedManager.
     */
    private void markCardSeen(FeedUser feedUser) {
        if (feedUser != null) {
            PrefsManager.getInstance().addSeenUserId(getContext(), SessionManager.getInstance().getCurrentUser().getId(), feedUser.getId());
            feedUser.setInMeetDeck(false);
            FeedManager.getInstance().updateFeedUser(feedUser);
        }
    }

    /**
     * Closes the sheet when it exists, then swipes the top card: true moves it in the like
     * direction, false in the reject direction.
     */
    private void hideProfile(boolean simulateSwipeIn) {
        if (detailBinding != null) {
            BottomSheetBehavior behavior = getBottomSheetBehavior(detailBinding.scrollProfile);
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
        binding.swipeView.doSwipe(simulateSwipeIn);
    }

    private void delayUndoSwipe() {
        // 600 ms is longer than the 350 ms swipe animation set in setupSwipeView.
        handler.postDelayed(this::undoSwipeDelayed, 600L);
    }

    /**
     * Free accounts are sent to the upgrade screen with source "meet_card_rewind". Other accounts
     * have a user undo target reset to unseen and not skipped, and reported as rewound. The last
     * swipe is undone whatever kind of card it was.
     */
    private void rewindCard(FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            if (user.isFreeUser()) {
                startActivity(PowerAccountActivity.newIntent(activity, "meet_card_rewind"));
            } else {
                Object resolver = binding.swipeView.getRestoreResolverOnUndo();
                if (resolver instanceof MeetCardFeedUser) {
                    FeedUser feedRewound = ((MeetCardFeedUser) resolver).getFeedUser();
                    feedRewound.setSkipped(false);
                    feedRewound.setSeen(false);
                    ((BaseActivity) activity).rewindUser(feedRewound, "ALL_SCREEN");
                }
                binding.swipeView.undoLastSwipe();
            }
        }
    }

    /**
     * The dialog targets currentUser and calls back into onBlock or onReport on this fragment.
     */
    private void openProfileInfo(FragmentActivity activity, View view) {
        if (currentUser != null) {
            DialogUtils.showProfileActions(activity, currentUser, MeetCardFragment.this);
        }
    }

    private void openMessage(FeedUser feedUser) {
        runWithActivity(a -> openConversation(feedUser, a));
    }

    private void openReport(FragmentActivity activity) {
        ReportDialog.show(activity, currentUser.getId(), currentUser.getInboxUserId(), currentUser.getName());
    }

    /**
     * Opens the conversation for the card's user with entry source "meet"; nothing happens without
     * a session user.
     */
    private static void openConversation(FeedUser feedUser, FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null && feedUser != null) {
            InboxConversationActivity.start(((BaseActivity) activity), feedUser.getId(), feedUser.getInboxUserId(), feedUser.getName(), feedUser.getAvatarUrl(), feedUser.getGender(), feedUser.isVerified(), true, "meet");
        }
    }

    /**
     * Storing the accepted level suppresses that level and every lower one on later checks, then
     * the chain moves on to the daily reward.
     */
    private void onWarningAccepted(User user, int level) {
        PrefsManager.getInstance().setWarningLevel(requireActivity(), user.getId(), level);
        checkDailyReward();
    }

    /**
     * Thresholds are scanned from the highest level down; level equals index plus one, and only
     * levels above the stored one qualify. A level is met when reports, blocks or unmatches reach
     * its threshold. For example, with thresholds [3,5,10], stored level 1 and 6 reports, level 3
     * fails, so level 2 is queued as not final. The highest level is marked final. The dialog
     * cannot be cancelled, and the chain continues only through acceptance.
     */
    private void checkWarningDialog() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return;

        WarningInfo warningInfo = user.getWarningInfo();
        ArrayList<Integer> thresholds = user.getWarningThresholds();
        if (warningInfo != null && !CollectionUtils.isEmpty(thresholds)) {
            int storedLevel = PrefsManager.getInstance().getWarningLevel(requireActivity(), user.getId());
            boolean warningShown = false;
            int size = thresholds.size();
            for (int i = size - 1; i >= 0; i--) {
                int level = i + 1;
                if (storedLevel < level) {
                    if (warningInfo.getReports() >= thresholds.get(i) || warningInfo.getBlocks() >= thresholds.get(i) || warningInfo.getUnmatches() >= thresholds.get(i)) {
                        WarningDialog dialog = WarningDialog.newInstance(i == thresholds.size() - 1);
                        dialog.setOnAccepted(() -> onWarningAccepted(user, level));
                        dialog.setCancelable(false);
                        DialogQueue.getInstance().enqueue(dialog);
                        warningShown = true;
                        break;
                    }
                }
            }

            if (!warningShown) {
                checkDailyReward();
            }
        } else {
            checkDailyReward();
        }
    }

    private void checkDailyLikes() {
        // The preference check runs on an I/O thread and its result comes back on the main thread;
        // the subscription is disposed on destroy.
        io.reactivex.Flowable.fromCallable(this::isDailyLikesDue)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onDailyLikesChecked);
    }

    /**
     * True at most once per calendar day number for this user, and only when daily likes are
     * enabled. The day is stored before true is returned, so later checks that day return false.
     */
    private Boolean isDailyLikesDue() throws Exception {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) return false;

        int userId = user.getId();
        if (PrefsManager.getInstance().isDailyLikesEnabled(requireActivity(), userId)) {
            int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int lastDateCheck = PrefsManager.getInstance().getDailyLikesDay(requireActivity(), userId);
            if (lastDateCheck != currentDate) {
                PrefsManager.getInstance().setDailyLikesDay(requireActivity(), userId, currentDate);
                return true;
            }
        }
        return false;
    }

    private void onDailyLikesChecked(final Boolean isDue) {
        if (isDue) {
            runWithActivity(this::openDailySetOfLikes);
        }
    }

    /**
     * A BaseActivity starts the screen through runOnUiThreadAction; any other activity starts it
     * directly.
     */
    private void openDailySetOfLikes(final FragmentActivity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).runOnUiThreadAction(new BaseClickAction() {
                @Override
                public void proceed() {
                    DailySetOfLikeActivity.start(requireActivity());
                }
            });
        } else {
            DailySetOfLikeActivity.start(requireActivity());
        }
    }

    /**
     * Interstitials are cached and paced only after the account is older than the ad refresh
     * hours, and paced only for free users with a config. A step of 0 disables pacing, and a max
     * of 0 means no limit. With step 3, the 4th user card pushes cardsSinceAd to 4, which exceeds
     * 3, and the wait dialog opens if an interstitial is loaded; otherwise the count keeps rising
     * and the next card retries.
     */
    private void maybeShowInterstitial() {
        User user = SessionManager.getInstance().getCurrentUser();
        boolean isRefreshNeeded = shouldRefreshAds(user);
        if (isRefreshNeeded) {
            AdManager.cacheInterstitial();
        }

        if (user == null || !user.isFreeUser() || user.getConfig() == null || !isRefreshNeeded) return;

        int interstitialStep = user.getConfig().getInterstitialStep();
        int interstitialMax = user.getConfig().getInterstitialMax();

        if (interstitialStep > 0 && (interstitialMax == 0 || adsShown < interstitialMax)) {
            cardsSinceAd += 1;
            if (getContext() != null && cardsSinceAd > interstitialStep && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                WaitDialog dialog = WaitDialog.newInstance(2000L);
                dialog.setCancelable(false);
                dialog.setOnFinished(this::countAdShown);
                // Shows a 2000 ms non-cancellable wait; when it finishes, countAdShown records the
                // ad and restarts the count.
                dialog.show(getChildFragmentManager(), WaitDialog.class.getName());
            }
        }
    }

    // True once the configured number of hours has passed since the user's creation date.
    private boolean shouldRefreshAds(User user) {
        boolean refreshNeeded = false;
        if (user != null && user.getConfig() != null) {
            long now = Calendar.getInstance().getTime().getTime();
            if (!TextUtils.isEmpty(user.getCreatedAt())) {
                Date dateTime = DateFormatter.parse(user.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                long createdTime = dateTime != null ? dateTime.getTime() : 0L;
                // Whole hours count. For example, an account created 50 hours ago against 48
                // refresh hours passes. A date that cannot be parsed counts from 0, so it also
                // passes.
                if ((now - createdTime) / DateUtils.HOUR_IN_MILLIS >= user.getConfig().getAdRefreshHours()) {
                    refreshNeeded = true;
                }
            }
        }
        return refreshNeeded;
    }

    /**
     * Raises adsShown toward interstitialMax and restarts the per-card count from zero.
     */
    private void countAdShown() {
        adsShown += 1;
        cardsSinceAd = 0;
    }

    /**
     * Daily coins are offered once per day number when the user has any; the day is stored before
     * queuing. Dismissing the dialog continues to the sale event, and the skipped path goes there
     * directly.
     */
    private void checkDailyReward() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (user.getDailyCoins() > 0 && PrefsManager.getInstance().getDailyCoinsDay(requireActivity(), user.getId()) != currentDate) {
            PrefsManager.getInstance().setDailyCoinsDay(requireActivity(), user.getId(), currentDate);
            DailyCoinsDialog dialog = DailyCoinsDialog.newInstance(user.getDailyCoins());
            dialog.setOnDismissed(MeetCardFragment.this::checkSaleEvent);
            DialogQueue.getInstance().enqueue(dialog);
        } else {
            checkSaleEvent();
        }
    }

    private void checkSaleEvent() {
        runWithActivity(this::checkSaleEventCampaign);
    }

    /**
     * Runs once per fragment instance and only for users who have not seen the welcome.
     * introChecked is set before the async work, so repeated calls cannot queue two dialogs.
     */
    private void checkIntroDialog(final FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (!introChecked && user != null && !user.hasSeenWelcome()) {
            introChecked = true;
            Single.fromCallable(() -> consumeWelcomeFlag(activity))
                    .compose(RxUtils.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MeetCardFragment.this,
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe(isShown -> showWelcomeDialog(activity, isShown),
                            Throwable::printStackTrace);
        }
    }

    private static void showWelcomeDialog(final FragmentActivity activity, Boolean isShown) throws Exception {
        if (isShown) {
            new WelcomeDialog().show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Reads and clears the welcome flag in one step, so the dialog is shown once even across
     * fragment instances.
     */
    private static Boolean consumeWelcomeFlag(FragmentActivity activity) throws Exception {
        boolean isShown = AppConfig.getInstance().shouldShowWelcome(activity);
        if (isShown) {
            AppConfig.getInstance().setShowWelcome(activity, false);
        }
        return isShown;
    }

    /**
     * The campaign is read once and the same object is used for both the check and the dialog. The
     * check runs off the main thread, with its result delivered on the main thread.
     */
    private void checkSaleEventCampaign(final FragmentActivity activity) {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            SaleEventCampaign saleEventCampaign = FeedManager.getInstance().getSaleEventCampaign();
            Single.fromCallable(() -> canShowSaleEvent(saleEventCampaign, activity, user))
                    .compose(RxUtils.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MeetCardFragment.this,
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe(allow -> onSaleEventChecked(saleEventCampaign, activity, user, allow),
                            Throwable::printStackTrace);
        }
    }

    /**
     * The campaign must exist and be active, popups must be enabled, and this user must not have
     * been shown it yet.
     */
    private static Boolean canShowSaleEvent(SaleEventCampaign campaign,
                                            final FragmentActivity activity,
                                            final User user) throws Exception {
        return campaign != null && campaign.isActive()
                && FeedManager.getInstance().isSaleEventPopupEnabled()
                && !FeedManager.getInstance().isSaleEventPopupShown(activity, user.getId());
    }

    /**
     * When allowed, the sale dialog is queued and its dismissal continues to the intro; otherwise
     * the intro check runs right away.
     */
    private void onSaleEventChecked(SaleEventCampaign saleEventCampaign,
                                    final FragmentActivity activity,
                                    User user,
                                    Boolean allow) throws Exception {
        if (allow) {
            SaleEventDialog dialog = SaleEventDialog.newInstance(saleEventCampaign.getTitle(), saleEventCampaign.getMessage(), saleEventCampaign.getImageUrl());
            dialog.setOnUpgradeClickListener(v -> openSaleEventPowerAccount(activity, dialog, v));
            dialog.setOnBuyClickListener(v -> buySaleEventItem(activity, user, dialog, v));
            dialog.setOnDismissed(MeetCardFragment.this::checkIntro);
            DialogQueue.getInstance().enqueue(dialog);
        } else {
            checkIntro();
        }
    }

    private void checkIntro() {
        runWithActivity(this::checkIntroDialog);
    }

    /**
     * Starts the sale purchase for this user, then dismisses without state saving so it works
     * after onSaveInstanceState.
     */
    private static void buySaleEventItem(final FragmentActivity activity, final User user, final SaleEventDialog dialogFragment, View v) {
        FeedManager.getInstance().purchaseSaleEvent(activity, user.getId());
        dialogFragment.dismissAllowingStateLoss();
    }

    /**
     * Opens the upgrade screen with source "sale_event_popup", then dismisses the popup without
     * state saving.
     */
    private void openSaleEventPowerAccount(final FragmentActivity activity, final SaleEventDialog dialogFragment, View v) {
        startActivity(PowerAccountActivity.newIntent(activity, "sale_event_popup"));
        dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onBlock() {
        if (currentUser != null) {
            blockOrUnblock(currentUser);
        }
    }

    @Override
    public void onReport() {
        runWithActivity(this::openReport);
    }

    public void setRefreshOnResume(boolean refreshOnResume) {
        this.refreshOnResume = refreshOnResume;
    }

    /**
     * Deletes the stored feed users first, then rebuilds from page 1 on completion, so stored
     * cards cannot reappear under the new filter.
     */
    private void refreshDeck() {
        io.reactivex.Completable.fromAction(DataAccess::clearFeedUsers)
                .compose(RxUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::resetDeck, ErrorLogger::log);
    }

    /**
     * Empties and refills the deck from the database while keeping the undo target, so rewind
     * still works after the rebuild. The page and the special-card flags are kept, so a promo card
     * is not placed again unless its flag was cleared first, as the UserReloadedEvent handler
     * does.
     */
    private void reloadCards() {
        if (binding != null) {
            Object previousFeedUser = binding.swipeView.getRestoreResolverOnUndo();
            binding.swipeView.removeAllViews();
            binding.swipeView.setRestoreResolverOnUndo(previousFeedUser);
            loading = false;
            cardIndex = 0;
            nativeAdIndex = 0;
            loadUsers();
        }
    }

    /**
     * A full reset: counters, page and special-card flags go back to their starting values, a
     * fresh page is requested from the API instead of the database, and an open profile sheet is
     * closed.
     */
    private void resetDeck() {
        page = 1;
        cardIndex = 0;
        nativeAdIndex = 0;
        rewardVideoShown = false;
        upgradeShown = false;
        saleEventShown = false;

        binding.swipeView.removeAllViews();
        loadFeed();

        if (detailBinding != null) {
            binding.viewProfileOverlay.setVisibility(View.GONE);
            BottomSheetBehavior behavior = getBottomSheetBehavior(detailBinding.scrollProfile);
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    private void loadUsers() {
        // Reads the stored deck asynchronously; the subscription ends with the fragment's
        // destruction.
        DataAccess.getAllFeedUsersAsync()
                .compose(RxUtils.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onFeedLoaded);
    }

    /**
     * An empty store goes straight to the API. Otherwise the stored cards are shown, and a small
     * stack of eight or fewer also triggers a prefetch.
     */
    private void onFeedLoaded(final List<FeedUser> feedUsers) {
        if (ViewUtils.isEmpty(feedUsers)) {
            loadFeed();
        } else {
            addCards(feedUsers);
            if (feedUsers.size() <= 8) {
                loadFeed();
            }
        }
    }

    /**
     * Shown instead of a like or hi when the account is not approved.
     */
    private void showAddPhotoPrompt() {
        runWithActivity(MeetCardFragment::showPromptSheet);
    }

    /**
     * The sheet is added through a fragment transaction tagged with its class name, and its action
     * button leads to photo upload.
     */
    private static void showPromptSheet(final FragmentActivity activity) {
        PromptSheetFragment sheetFragment = new PromptSheetFragment();
        sheetFragment.setOnActionClickListener(v -> onAddPhotoClicked(activity, v));
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(sheetFragment, PromptSheetFragment.class.getName());
        ft.commit();
    }

    /**
     * Only a BaseActivity can open the upload flow; other hosts ignore the tap.
     */
    private static void onAddPhotoClicked(final FragmentActivity activity, final View view) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).openUploadOrWait();
        }
    }
}
