/*
 * Shows the signed-in user's fans as a paged grid feed, with pull-to-refresh, optional auto play,
 * and a flow for unlocking hidden fans with ads, credits or an upgrade. createContentView must run
 * first: it builds the binding and the grid layout. onViewCreated then gets the view model,
 * registers every LiveData observer, requests the first load and creates the adapter and
 * endless-scroll listener. From then on, state in the view model drives the UI through those
 * observers. User taps go back to the view model, to ad callbacks or to other screens. Media
 * picked through the launcher is handed to the upload manager.
 */
package app.feed.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.SpendCreditRule;
import com.mingle.twine.models.response.BaseError;

import app.contracts.MediaPickContract;

import app.viewmodel.FeedViewModel;

import app.adapters.EndlessScrollListener;
import app.adapters.FeedUsersAdapter;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.databinding.SpendRuleItemBinding;

import app.layouts.MyFansBinding;

import app.dialogs.UnlockFanConfirmDialog;
import app.dialogs.UnlockMessageDialog;

import base.BaseFeedFragment;

import app.common.LoadResult;

import app.util.BlurUtils;
import app.util.DebouncedClickListener;
import app.util.DialogUtils;
import app.util.FeedManager;
import app.util.ViewUtils;

import app.helpers.DensityUtils;

import app.graphics.ColorUtils;

import decorations.SpacingItemDecoration;

import ads.AdManager;
import app.ads.FeedTypes;

import actions.BaseClickAction;
import adcallbacks.RewardedAdListener;

public class MyFansFragment extends BaseFeedFragment {

    /**
     * Set in createContentView; every handler below dereferences it, so they can only run once the
     * view exists.
     */
    private MyFansBinding binding;
    /**
     * Null until onViewCreated, which is why the public entry points stopPolling and resumeFeed
     * check it before use.
     */
    private FeedViewModel viewModel;
    /**
     * Read from the arguments; when null or empty, the screens opened from here fall back to
     * "fans" or "fans_profile" as their source.
     */
    private String trackingScreenName;
    /**
     * Created in onViewCreated only after the observers are registered and reloadFans is called,
     * so the list and auto-play handlers check it for null.
     */
    private FeedUsersAdapter adapter;

    /**
     * Assigned in onViewCreated; onRefreshRequested resets it, which restores paging after
     * onLoadMore has switched it off.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Time in milliseconds of the last accepted unlock prompt; starting at 0 lets the first prompt
     * pass the 800 ms check.
     */
    private long lastUnlockTime = 0;

    // Starts auto play once the list has been laid out with a non-zero size
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // Runs on every layout until it removes itself. That happens on the first layout with a
        // real size once the view model exists, so each registration fires at most once.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                if (viewModel != null) {
                    // Unregistered before the check, so a false canLoadFans value still ends this
                    // listener; setAutoPlayActive re-adds it when needed.
                    binding.feedList.removeOnLayoutChangeListener(this);
                    if (Boolean.TRUE.equals(viewModel.getCanLoadFans().getValue())) {
                        setAutoPlayActive(true);
                    }
                }
            }
        }
    };
    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * fragment is created; picked media arrives in handlePickedMedia.
     */
    private final ActivityResultLauncher<Intent> pickMediaLauncher = registerForActivityResult(
            new MediaPickContract(),
            result -> handlePickedMedia(result));
    /**
     * Single listener for the five buttons wired in createContentView; taps within 300 ms of each
     * other are collapsed, and the branch is chosen by view identity.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener(300L) {

        @Override
        public void onDebouncedClick(View v) {
            if (v == binding.getCoinsButton) {
                Intent intent = GetCoinsActivity.createIntent(getActivity(), "unlock_fans_popup");
                startActivity(intent);
            } else if (v == binding.powerAccountButton) {
                runWithActivity(this::openPowerAccount);
            } else if (v == binding.myMediaButton) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).openMyMedia();
                }
            } else if (v == binding.powerAccountBanner) {
                openPowerAccountScreen(requireActivity());
            } else if (v == binding.closePanelButton) {
                // Reports "none" to the view model before sliding the panel away, so closing
                // without choosing is recorded as its own outcome.
                viewModel.showSpendMessage(null, "none");
                setPanelVisible(false);
            }
        }

        // Opens the upgrade screen and reports "pa", the same pair of steps as
        // openPowerAccountAndTrack.
        private void openPowerAccount(FragmentActivity activity) {
            openPowerAccountScreen(activity);
            viewModel.showSpendMessage(null, "pa");
        }
    };

    /**
     * Static and uses the application context, so the upload can start even if the fragment has
     * been detached. A non-blank video path wins over a photo path, and blank or missing paths of
     * both kinds do nothing.
     */
    private static void handlePickedMedia(ActivityResult result) {
        Intent intent = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            Context context = TwineApplication.getInstance().getApplicationContext();
            if (intent.getStringExtra("video_path") != null && !"".equalsIgnoreCase(intent.getStringExtra("video_path"))) {
                String filePath = intent.getStringExtra("video_path");
                String fileName = intent.getStringExtra("file_name");
                Objects.requireNonNull(filePath);
                // File.length returns 0 for a missing file, so such a path goes to the upload call
                // rather than the toast.
                long fileSize = new File(filePath).length();
                // 25 MB upload limit
                if (fileSize > 26214400L) {
                    Toast.makeText(context, context.getString(R.string.global_maximum_file_size_is_mb, 25), Toast.LENGTH_LONG).show();
                } else {
                    FeedManager.getInstance().uploadVideo(context, fileName, filePath);
                }
            } else if (intent.getStringExtra("photo_path") != null && !"".equalsIgnoreCase(intent.getStringExtra("photo_path"))) {
                String filePath = intent.getStringExtra("photo_path");
                String fileName = intent.getStringExtra("file_name");
                FeedManager.getInstance().prepareAndUploadPhoto(context, fileName, filePath);
            }
        }
    }

    /**
     * Only hosts that extend BaseActivity can open the profile, because the start is queued
     * through their runOnUiThreadAction; other hosts ignore the tap.
     */
    private void openFeedProfile(FeedUser user, FragmentActivity activity) {
        if (activity instanceof BaseActivity) {
            (((BaseActivity) activity)).runOnUiThreadAction(new BaseClickAction() {
                @Override
                public void onAction() {
                    FeedProfileActivity.start(activity, user.getId(), !TextUtils.isEmpty(trackingScreenName) ? trackingScreenName : "fans_profile");
                }
            });
        }
    }

    /**
     * Used by the banner, the upgrade button, the dialog's cancel action and the unlock prompt,
     * all with the same tracking fallback "fans".
     */
    private void openPowerAccountScreen(Activity activity) {
        Intent intent = PowerAccountActivity.createIntent(activity, !TextUtils.isEmpty(trackingScreenName) ? trackingScreenName : "fans");
        startActivity(intent);
    }

    /**
     * With pending fans, the tapped user gets the ad-based confirm dialog; otherwise the general
     * unlock prompt runs, with its 800 ms guard.
     */
    @Override
    public void onFeedUserSelected(FeedUser user) {
        if (viewModel.hasPendingFans()) {
            showUnlockDialog(user);
        } else {
            onUnlockFansClicked();
        }
    }

    /**
     * The key written here is the one createContentView reads back into trackingScreenName.
     */
    public static MyFansFragment newInstance(String trackingScreenName) {
        Bundle args = new Bundle();
        args.putString("TRACKING_SCREEN_NAME", trackingScreenName);

        MyFansFragment fragment = new MyFansFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing before onViewCreated; after that it only forwards to the view model's
     * refreshFansIfNeeded.
     */
    public void stopPolling() {
        if (viewModel != null) {
            viewModel.refreshFansIfNeeded();
        }
    }

    /**
     * The layout is chosen from the global auto-play setting when the view is made, so changing
     * the setting takes effect only on the next view.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new MyFansBinding(
                inflater,
                FeedManager.getInstance().isAutoPlayEnabled() ? R.layout.fragment_my_fans_auto_play : R.layout.fragment_my_fans,
                container,
                false
        );
        if (getArguments() != null) {
            trackingScreenName = getArguments().getString("TRACKING_SCREEN_NAME");
        }
        // The banner background is the primary colour at 20% alpha, so it tints the area instead
        // of covering it.
        binding.powerAccountBanner.setBackgroundColor(
                ColorUtils.withAlpha(
                        ContextCompat.getColor(requireContext(), R.color.tw_primaryColor), 0.2f
                )
        );
        {
            // recyclerView, layoutManager and spanCount come from the base class. The span lookup
            // reads the adapter field at layout time, so the adapter must be assigned before the
            // grid lays out items.
            recyclerView = binding.feedList;
            recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getSpanSize(position);
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }
        {
            Typeface typeface = Typeface.DEFAULT_BOLD;
            String powerAccount = getString(R.string.tw_plus_power_account);
            String unlockFan = getString(R.string.tw_plus_power_account_unlock_fan);
            // Inserts the power-account name into the unlock sentence with US formatting, then
            // bolds just that name inside the result.
            String source = String.format(Locale.US, unlockFan, powerAccount);
            if (typeface != null) {
                SpannableStringBuilder stringBuilder = ViewUtils.makeBold(source, typeface, powerAccount);
                binding.powerAccountDescription.setText(stringBuilder, TextView.BufferType.SPANNABLE);
            } else {
                binding.powerAccountDescription.setText(source);
            }
        }
        // All five views share the one debounced listener, so a quick tap on one button also
        // blocks a second button for 300 ms.
        binding.getCoinsButton.setOnClickListener(clickListener);
        binding.myMediaButton.setOnClickListener(clickListener);
        binding.powerAccountButton.setOnClickListener(clickListener);
        binding.powerAccountBanner.setOnClickListener(clickListener);
        binding.closePanelButton.setOnClickListener(clickListener);
        return binding.root;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the view model outlives view re-creation, while each
        // observer is tied to the view lifecycle and removed with the view.
        viewModel = new ViewModelProvider(this).get(FeedViewModel.class);
        viewModel.getReloadEvent().observe(getViewLifecycleOwner(), this::onRulesUpdated);
        viewModel.getFansLoading().observe(getViewLifecycleOwner(), this::onRefreshingChanged);
        viewModel.getCanLoadFans().observe(getViewLifecycleOwner(), this::onAutoPlayChanged);
        viewModel.getRefreshEvent().observe(getViewLifecycleOwner(), this::onLoadMoreIfAtEnd);
        viewModel.getPowerAccountActive().observe(getViewLifecycleOwner(), this::onLoadingActivityChanged);
        viewModel.getUnlockSuccess().observe(getViewLifecycleOwner(), this::onPopupStateChanged);
        viewModel.getSpendBlocked().observe(getViewLifecycleOwner(), this::onUnlockFansEvent);
        viewModel.getEmptyState().observe(getViewLifecycleOwner(), this::onEmptyStateChanged);
        viewModel.getPowerChecking().observe(getViewLifecycleOwner(), this::onPanelStateChanged);
        viewModel.getUnlockEnabled().observe(getViewLifecycleOwner(), this::onFreeModeChanged);
        viewModel.getUnlockError().observe(getViewLifecycleOwner(), this::showUnlockMessage);
        viewModel.getFeedUsers().observe(getViewLifecycleOwner(), this::onFeedListChanged);
        // Requested before the adapter exists. LiveData delivers values only once the view
        // lifecycle is started, after this method returns, so onFeedListChanged sees the adapter.
        viewModel.reloadFans();

        // Ad interval and placement for the fans feed go to the adapter, and the fragment itself
        // is passed as its item callback.
        int feedType = FeedTypes.getAdInterval(FeedTypes.FeedType.MY_FAN);
        String feedTitle = FeedTypes.getAdPlacement(FeedTypes.FeedType.MY_FAN);
        adapter = new FeedUsersAdapter(feedType, feedTitle, this);
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
        {

            recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
                private boolean hasScrolledDown;

                // Further pages are loaded only while a next-page cursor is set. Otherwise paging is
                // switched off until the next refresh resets the listener.
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // A page load is attempted only while the view model reports a next cursor.
                    if (viewModel.hasNextCursor()) {
                        viewModel.loadFans();
                    } else {
                        scrollListener.setLoadMoreEnabled(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Holds only the direction of the latest scroll delta, so an upward or zero
                    // delta clears it before the state change is checked.
                    hasScrolledDown = dy > 0;
                }

                // Prompts for an unlock when a downward scroll stops at the bottom, power checking
                // and unlock are both enabled, and there are no pending fans and no next-page
                // cursor.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (hasScrolledDown) {
                            // canScrollVertically(1) returning false means the list cannot move
                            // further down, so it is at the bottom.
                            if (!recyclerView.canScrollVertically(1)) {
                                if (Boolean.TRUE.equals(viewModel.getPowerChecking().getValue())
                                        && Boolean.TRUE.equals(viewModel.getUnlockEnabled().getValue())) {
                                    if (!viewModel.hasPendingFans() && !viewModel.hasNextCursor()) {
                                        onUnlockFansClicked();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        // Blurs the unlock panel's background with the given drawable so the panel sits over the
        // list.
        BlurUtils.applyBlur(getContext(), binding.unlockPanel, R.drawable.tw_blur_bg);
    }

    /**
     * Loads fans when nothing is loaded yet, then lets the view model decide whether a refresh is
     * also due.
     */
    public void resumeFeed() {
        if (viewModel != null) {
            viewModel.loadFansIfEmpty();
            viewModel.refreshFansIfNeeded();
        }
    }

    /**
     * The clicked rule is passed to the view model together with its formatted duration label.
     */
    private void onRuleClicked(SpendCreditRule rule, String duration, View v) {
        viewModel.unlockWithCredits(rule, duration);
    }

    private void onAutoPlayChanged(Boolean value) {
        if (value != null) {
            setAutoPlayActive(value);
        }
    }

    private void onLoadingActivityChanged(Boolean value) {
        if (value != null) {
            updateActivityLoading(value);
        }
    }

    private void onEmptyStateChanged(Boolean value) {
        if (value != null) {
            setEmptyState(value);
        }
    }

    /**
     * The same prompt can be triggered by the scroll listener, the refresh event and a fan tap,
     * and the 800 ms window merges them. Calls at 1000 and 1500 ms run once; a third at 1900 ms
     * runs again, since 900 > 800. Users who hold only fan credits get the rules panel; everyone
     * else goes to the upgrade screen.
     */
    private void onUnlockFansClicked() {
        if (System.currentTimeMillis() - lastUnlockTime > 800) {
            lastUnlockTime = System.currentTimeMillis();
            if (viewModel.hasFanCreditsOnly()) {
                setPanelVisible(true);
                binding.powerAccountButton.setVisibility(View.VISIBLE);
            } else {
                runWithActivity(this::openPowerAccountAndTrack);
            }
        }
    }

    /**
     * Rebuilds the rule rows from scratch; a null or empty rule list leaves any existing rows in
     * place. Each row gets the same discount percent, 0 when there is no discount.
     */
    private void addSpendRuleViews() {
        List<SpendCreditRule> rules = viewModel.getSpendCreditRules();
        if (!CollectionUtils.isEmpty(rules)) {
            binding.spendRulesContainer.removeAllViews();
            DiscountReward discount = viewModel.getDiscount();
            int width = (int) getResources().getDimension(R.dimen.tw_get_coin_row_width);
            int bottomSpace = (int) getResources().getDimension(R.dimen.tw_dimen_margin_small);
            for (SpendCreditRule rule : rules) {
                int discountPercent = discount != null ? discount.getDiscountPercent() : 0;
                View ruleView = createRuleView(rule, discountPercent, width, ViewGroup.LayoutParams.WRAP_CONTENT, bottomSpace);
                binding.spendRulesContainer.addView(ruleView);
            }
        }
    }

    private void openPowerAccountAndTrack(FragmentActivity activity) {
        openPowerAccountScreen(activity);
        viewModel.showSpendMessage(null, "pa");
    }

    /**
     * The one-shot observer is registered before the request, so the result is caught, and it
     * removes itself after the first value whatever that holds. On success the fan's item is
     * unlocked in the adapter. On failure a parsed error is shown, unless its code is
     * "under_maintenance".
     */
    private void unlockFan(int fanId) {
        viewModel.getUnlockResult().observe(getViewLifecycleOwner(), new Observer<LoadResult<Boolean, Throwable>>() {
            @Override
            public void onChanged(LoadResult<Boolean, Throwable> booleanThrowableLoadResult) {
                Boolean result = booleanThrowableLoadResult.getFirst();
                Throwable error = booleanThrowableLoadResult.getSecond();
                if (result != null && result) {
                    adapter.unlockItem(fanId);
                } else if (error != null) {
                    BaseError apiError = TwineApplication.getInstance().getErrorHandler().parseError(error);
                    if (apiError != null && !"under_maintenance".equals(apiError.getCode())) {
                        DialogUtils.showMessage(requireContext(), apiError.getMessage(), null);
                    }
                }
                viewModel.getUnlockResult().removeObserver(this);
            }
        });
        viewModel.unlockFan(fanId);
    }

    /**
     * Only acts in a MyFansActivity host: true checks whether a banner ad may be shown, false
     * hides it.
     */
    private void updateActivityLoading(boolean loading) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MyFansActivity) {
            if (loading) {
                ((BaseActivity) activity).checkBannerEligibility();
            } else {
                ((BaseActivity) activity).hideBannerAd();
            }
        }
    }

    /**
     * The empty view and the list are always switched in opposite directions, so only one of them
     * is visible.
     */
    private void setEmptyState(boolean active) {
        if (active) {
            binding.emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any pending layout listener is removed first, so at most one is registered. When the grid
     * has no children yet, starting is put off until its first sized layout. It does nothing while
     * the adapter is null or already auto playing.
     */
    private void setAutoPlayActive(boolean active) {
        if (adapter != null) {
            binding.feedList.removeOnLayoutChangeListener(layoutChangeListener);
            if (active) {
                if (!adapter.isAutoPlaying()) {
                    if (binding.feedList.getChildCount() > 0) {
                        adapter.startAutoPlay();
                    } else {
                        binding.feedList.addOnLayoutChangeListener(layoutChangeListener);
                    }
                }
            } else {
                adapter.stopAutoPlay();
            }
        }
    }

    /**
     * Only a true reload event rebuilds the rule rows; false and null are ignored.
     */
    private void onRulesUpdated(Boolean value) {
        if (value != null && value) {
            addSpendRuleViews();
        }
    }

    /**
     * Keeps the pull-to-refresh spinner and the base class loading indicator in step with the same
     * flag.
     */
    private void onRefreshingChanged(Boolean value) {
        if (value != null) {
            binding.swipeRefreshLayout.setRefreshing(value);
            updateLoadingIndicator(value);
        }
    }

    private void updateLoadingIndicator(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Rule rows are built lazily on the first show; if the container already has rows, they are
     * reused as they are.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            if (!ViewUtils.isEmpty(viewModel.getSpendCreditRules())) {
                if (binding.spendRulesContainer.getChildCount() == 0) {
                    addSpendRuleViews();
                }
            }
            animatePanel(true);
        } else {
            animatePanel(false);
        }
    }

    /**
     * Slides the panel over 400 ms; when hiding, it becomes GONE only after the slide ends or is
     * cancelled, and the listener then clears itself.
     */
    private void animatePanel(boolean visible) {
        ViewPropertyAnimator animate = binding.unlockPanel.animate();
        if (visible) {
            // A hide still running is cancelled by the show below; its listener goes first so it
            // does not hide the panel.
            animate.setListener(null);
            binding.unlockPanel.setVisibility(View.VISIBLE);
            // A translation of 0 means fully shown or never moved, so the panel first jumps down
            // by its own height. With a height of 300 px it goes to 300 and animates back to 0; a
            // panel caught mid-hide animates from where it is.
            if (binding.unlockPanel.getTranslationY() == 0) {
                binding.unlockPanel.setTranslationY(binding.unlockPanel.getHeight());
            }
            animate.translationY(0).setDuration(400).start();
        } else {
            // Slides down by its current height, moving it just off its resting place.
            animate.translationY(binding.unlockPanel.getHeight()).setDuration(400);
            animate.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    binding.unlockPanel.setVisibility(View.GONE);
                    animate.setListener(null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    binding.unlockPanel.setVisibility(View.GONE);
                    animate.setListener(null);
                }
            }).start();
        }
    }

    /**
     * Ads are preloaded as the dialog opens so one may be ready by the time the user confirms.
     * Confirm goes to the ad path and cancel goes to the upgrade screen, and the dialog is added
     * with its class name as tag.
     */
    private void showUnlockDialog(FeedUser user) {
        AdManager.preload(requireActivity());
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        UnlockFanConfirmDialog fragment = new UnlockFanConfirmDialog(
                getString(R.string.tw_my_fans_want_to_know),
                getString(R.string.tw_my_fans_want_to_know_description)
        );
        fragment.setOnConfirmListener(v -> onUnlockWithRewardClicked(fragment, user, v));
        fragment.setOnCancelListener(v -> onUpgradeClicked(fragment, v));
        transaction.add(fragment, UnlockFanConfirmDialog.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Needs hasPremium; a rewarded video is preferred, an interstitial is the fallback, and with
     * neither ready only a toast is shown. The dialog is dismissed as soon as an ad is shown.
     */
    private void onUnlockWithRewardClicked(UnlockFanConfirmDialog dialog, FeedUser user, View v) {
        if (viewModel.hasPremium()) {
            if (AdManager.isRewardedVideoReady()) {
                AdManager.showRewardedVideo(requireActivity(), new RewardedAdListener() {
                    @Override
                    public void onAdNotReady() {
                        Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdShown() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {
                        // The fan is unlocked only when the rewarded video was watched to the end.
                        if (finished) {
                            unlockFan(user.getId());
                        }
                    }
                }, "unlock_fan");
            } else if (AdManager.isInterstitialReady()) {
                AdManager.showInterstitial(requireActivity(), new BaseClickAction() {
                    @Override
                    public void onAdNotReady() {
                        Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdShown() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onInterstitialClosed() {
                        // Puts a fresh BaseClickAction in as the interstitial callbacks before
                        // unlocking, so this one-off listener is not the one registered for later
                        // interstitials. Closing the interstitial unlocks the fan whether or not
                        // it was watched.
                        Appodeal.setInterstitialCallbacks(new BaseClickAction());
                        unlockFan(user.getId());
                    }
                });
            } else {
                Toast.makeText(requireContext(), getText(R.string.tw_reward_video_is_initializing), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.tw_unlock_out_of_free), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the upgrade screen first and then dismisses the confirm dialog, allowing state loss.
     */
    private void onUpgradeClicked(UnlockFanConfirmDialog dialog, View v) {
        openPowerAccountScreen(requireActivity());
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Forces a fresh first page and resets the scroll listener, which re-enables paging and its
     * page counting.
     */
    private void onRefreshRequested() {
        viewModel.loadFansFresh(true);
        scrollListener.reset();
    }

    /**
     * Runs the bottom-of-list unlock check on each true refresh event, with the same conditions as
     * the scroll listener but without needing a downward scroll.
     */
    private void onLoadMoreIfAtEnd(Boolean value) {
        if (value != null && value && Boolean.TRUE.equals(viewModel.getPowerChecking().getValue())
                && Boolean.TRUE.equals(viewModel.getUnlockEnabled().getValue())) {
            if (!viewModel.hasPendingFans() && !viewModel.hasNextCursor()) {
                if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
                    onUnlockFansClicked();
                }
            }
        }
    }

    /**
     * Shows the emitted list, which is always the whole list of fans. Null or empty lists leave
     * the adapter unchanged.
     */
    private void onFeedListChanged(List<FeedUser> items) {
        // Only a non-null, non-empty list is sent to the adapter.
        if (adapter != null && !CollectionUtils.isEmpty(items)) {
            adapter.submitItems(items);
        }
    }

    /**
     * The first value of the result is the message text; an empty message shows nothing. When the
     * list is already at its bottom, another page is requested before the dialog opens.
     */
    private void showUnlockMessage(LoadResult loadResult) {
        String message = (String) loadResult.getFirst();
        if (!TextUtils.isEmpty(message)) {
            if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
                viewModel.loadFans();
            }
            UnlockMessageDialog dialog = UnlockMessageDialog.newInstance(
                    R.drawable.tw_my_fans_unlock,
                    getString(R.string.tw_my_fans),
                    message
            );
            dialog.show(getChildFragmentManager(), UnlockMessageDialog.class.getName());
        }
    }

    /**
     * The banner and the scrolling behaviour change together: with the behaviour, the list is laid
     * out below the app bar and scrolls with it, and without it the list ignores the app bar.
     */
    private void onFreeModeChanged(Boolean value) {
        if (value) {
            binding.powerAccountBanner.setVisibility(View.VISIBLE);
            ((CoordinatorLayout.LayoutParams) binding.swipeRefreshLayout.getLayoutParams())
                    .setBehavior(new AppBarLayout.ScrollingViewBehavior());
        } else {
            binding.powerAccountBanner.setVisibility(View.GONE);
            ((CoordinatorLayout.LayoutParams) binding.swipeRefreshLayout.getLayoutParams())
                    .setBehavior(null);
        }
        // Pushes unlock state to the adapter only once power checking has a value. Pending fans
        // are flagged only while unlock is enabled, and every item is redrawn.
        if (viewModel.getPowerChecking().getValue() != null) {
            boolean isPowerAccount = Boolean.TRUE.equals(viewModel.getPowerChecking().getValue());
            boolean hasPendingFans = viewModel.hasPendingFans() && value;
            adapter.setUnlockState(isPowerAccount, hasPendingFans);
            adapter.notifyDataSetChanged();
        }
        // Requests a new layout so the changed behaviour and banner visibility are applied.
        binding.swipeRefreshLayout.requestLayout();
    }

    /**
     * Only false hides the panel; true and null leave it as it is.
     */
    private void onPanelStateChanged(Boolean value) {
        if (value != null && !value) {
            setPanelVisible(false);
        }
    }

    /**
     * A true spend-blocked event opens the get-coins dialog with the source "unlock_fans".
     */
    private void onUnlockFansEvent(Boolean value) {
        if (value != null && value) {
            DialogUtils.showGetCoinsDialog(getActivity(), "unlock_fans", null);
        }
    }

    /**
     * True shows the progress dialog and false hides it; null leaves it as it is.
     */
    private void onPopupStateChanged(Boolean value) {
        if (value != null) {
            if (value) {
                showProgressDialog(false);
            } else {
                hideProgressDialog();
            }
        }
    }

    @Override
    public void onFeedUserClick(FeedUser user, RecyclerView.ViewHolder holder) {
        // Null users are ignored; the profile opens through the host activity only when there is
        // one.
        if (user != null) {
            runWithActivity(activity -> openFeedProfile(user, activity));
        }
    }

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        return adapter;
    }

    @Override
    protected String getTrackingName() {
        // Fixed tracking name reported to the base feed class, separate from trackingScreenName.
        return "fans";
    }

    /**
     * The row is inflated without a parent, so its layout params are set here: the given width and
     * height, with bottomSpace below it. With a discount, the original price is struck through in
     * grey and the discounted price is shown next to it.
     */
    private View createRuleView(SpendCreditRule rule, int discountPercent, int width, int height, int bottomSpace) {
        SpendRuleItemBinding binding = SpendRuleItemBinding.inflate(LayoutInflater.from(getContext()), null, false);
        String duration = formatDuration(rule);
        binding.durationText.setText(duration);
        if (discountPercent != 0) {
            SpannableString spannableString = new SpannableString(String.valueOf(rule.getCredits()));
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = binding.priceText;
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.tw_line_gray_color));
            binding.priceText.setText(spannableString);
            // Rounded up after the discount: 50 credits at 15% gives 50 − 7.5 = 42.5, shown as 43.
            int totalPrice = (int) Math.ceil(rule.getCredits() - rule.getCredits() * discountPercent / 100f);
            binding.discountPriceText.setText(String.valueOf(totalPrice));
            binding.discountPriceText.setVisibility(View.VISIBLE);
            LinearLayout mainLy = binding.priceLayout;
            // The wider 70 dp minimum leaves room for two prices; a single price gets 40 dp.
            mainLy.setMinimumWidth((int) DensityUtils.dpToPx(mainLy.getContext(), 70));

        } else {
            binding.priceText.setText(String.valueOf(rule.getCredits()));
            LinearLayout mainLy = binding.priceLayout;
            mainLy.setMinimumWidth((int) DensityUtils.dpToPx(mainLy.getContext(), 40));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, 0, bottomSpace);
        binding.getRoot().setLayoutParams(layoutParams);
        binding.getRoot().setClickable(true);
        // Each row's click carries its own rule and the same duration label shown on the row.
        binding.getRoot().setOnClickListener(v -> onRuleClicked(rule, duration, v));
        return binding.getRoot();
    }

    /**
     * Up to 1 day uses the hour template with 24 and "s"; 2–6 days use the day template. From 7 to
     * 29 days it shows floor(days / 7) weeks, so 20 gives 2 with "s". From 30 to 364 it shows
     * floor(days / 30) months, so 45 gives 1 with "". 365 days or more return an empty string.
     */
    private String formatDuration(SpendCreditRule rule) {
        String sigleDuration = "";
        if (rule.getDays() <= 1) {
            sigleDuration = String.format(Locale.US, getString(R.string.tw_duration_hour), 24, "s");
        } else if (rule.getDays() < 7) {
            sigleDuration = String.format(Locale.US, getString(R.string.tw_duration_day), rule.getDays(), "s");
        } else if (rule.getDays() < 30) {
            int weeks = rule.getDays() / 7;
            sigleDuration = String.format(Locale.US, getString(R.string.tw_duration_week), weeks, weeks != 1 ? "s" : "");
        } else if (rule.getDays() < 365) {
            int month = rule.getDays() / 30;
            sigleDuration = String.format(Locale.US, getString(R.string.tw_duration_month), month, month != 1 ? "s" : "");
        }
        return sigleDuration;
    }

    @Override
    public void startCamera(Intent intent) {
        // Sends the caller's intent through the launcher so its result comes back to
        // handlePickedMedia.
        pickMediaLauncher.launch(intent);
    }
}
