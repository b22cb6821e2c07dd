/*
 * Shows a grid of online feed users whose state comes from a fragment-scoped view model.
 * createContentView inflates the list from a stub and sets up the grid layout manager, spacing,
 * endless scrolling, swipe refresh and click wiring. onViewCreated then subscribes to the view
 * model's LiveData and triggers the first load. Each observer ignores null values and passes the
 * value to one view update: spinner, search bar, footer, empty view, banner, items or the action
 * mode. Action mode start and cancel requests are posted 300 ms later through a shared Handler,
 * run only while resumed, and are dropped in onDestroyView.
 */
package app.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.views.recyclerview.TwineGridLayoutManager;

import app.adapters.EndlessScrollListener;
import app.adapters.FeedUsersAdapter;
import actions.BaseClickAction;
import databinding.OnlineUsersBinding;
import decorations.SpacingItemDecoration;
import base.BaseFeedFragment;
import app.ads.FeedTypes;
import selection.SelectionActionMode;
import session.SessionManager;
import util.ActionModeUtils;
import app.util.DebouncedClickListener;
import app.util.DialogUtils;
import app.util.FeedManager;
import viewmodel.OnlineUsersViewModel;

import org.jetbrains.annotations.Nullable;

public class OnlineUsersFragment extends BaseFeedFragment {
    /**
     * Created in createContentView. It is rewound when a status asks for a reset, and its loading
     * flag is cleared when auto-update turns off.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Non-null from a successful start until onActionModeDone or onDestroyView. updateActionMode
     * checks it so a second mode is never started on top of a running one.
     */
    private SelectionActionMode actionMode;

    private FeedUsersAdapter adapter;

    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. Its pending posts are removed in onDestroyView.
     */
    private final Handler handler = new Handler();

    /**
     * Gates updateActionMode, so delayed requests that arrive while paused do nothing. onResume
     * reschedules a start if the view model is still active.
     */
    private boolean isResumed = false;

    private OnlineUsersBinding binding;
    private OnlineUsersViewModel viewModel;

    // Retries the action mode once the list has been laid out with children.
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Waits until the list has a real size and at least one child. Until then the listener
            // stays registered and checks again on each layout pass; once both hold it removes
            // itself, so it fires only once per request.
            if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.removeOnLayoutChangeListener(this);

                    if (viewModel != null) {
                        // Boolean.TRUE.equals treats a null LiveData value as inactive.
                        if (Boolean.TRUE.equals(viewModel.getActive().getValue())) {
                            scheduleActionMode(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * One listener serves both the header action and the filter button. onDebouncedClick tells
     * them apart by view identity.
     */
    private final View.OnClickListener clickListener = new DebouncedClickListener(300) {
        private void openFilter(FragmentActivity activity) {
            // The filter screen opens only when the host is a BaseActivity; any other host ignores
            // the click.
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.runOnUiThreadAction(new BaseClickAction() {
                    @Override
                    public void proceed() {
                        Intent intent = new Intent(activity, FeedFilterActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void onDebouncedClick(@Nullable View v) {
            // Reloads the online users. Skipped when no user is logged in.
            if (v == binding.header.headerAction) {
                User currentUser = SessionManager.getInstance().getCurrentUser();

                if (currentUser != null) {
                    refresh();
                }
            } else if (v == binding.filterButton) {
                runWithActivity(activity -> openFilter(activity));
            }
        }
    };

    /**
     * Scans the attached children in order and anchors the mode on the first one whose layout
     * contains online_view. Returns null when no visible child has that view, and the caller then
     * leaves actionMode null.
     */
    @Nullable
    private SelectionActionMode startActionMode(View.OnClickListener onClickListener) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);

            if (child != null) {
                View headerLayout = child.findViewById(R.id.online_view);

                if (headerLayout != null) {
                    return ActionModeUtils.startActionMode(getActivity(), headerLayout, onClickListener);
                }
            }
        }

        return null;
    }

    /**
     * A reset status rewinds the endless-scroll paging before the new items are submitted, so page
     * counting restarts with the replaced list. A null status, or a call before the adapter
     * exists, changes nothing.
     */
    private void updateOnlineStatus(OnlineUsersViewModel.OnlineStatus onlineStatus) {
        if (adapter != null) {
            if (onlineStatus != null) {
                if (onlineStatus.isReset()) {
                    scrollListener.reset();
                }

                adapter.submitItems(onlineStatus.getUsers());
            }
        }
    }

    /**
     * Opens the profile only from a BaseActivity host, passing "who_online_profile" as the source
     * tag.
     */
    private void openProfile(FeedUser feedUser, FragmentActivity activity) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;

            baseActivity.runOnUiThreadAction(new BaseClickAction() {
                @Override
                public void proceed() {
                    FeedProfileActivity.start(activity, feedUser.getId(), "who_online_profile");
                }
            });
        }
    }

    /**
     * Null means the view model has no empty state yet, so both views keep their current
     * visibility.
     */
    private void updateListVisibility(@Nullable Boolean isEmpty) {
        if (isEmpty != null) {
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            binding.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void setOnlineBannerVisible(boolean visible) {
        if (!visible) {
            binding.header.onlineBanner.setVisibility(View.GONE);
        } else {
            binding.header.onlineBanner.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears the field first so a later start can create a fresh mode. Then it unfreezes the layout
     * and leaves selection in the view model.
     */
    private void onActionModeDone(View view) {
        actionMode = null;

        setLayoutFrozen(false);

        if (viewModel != null) {
            viewModel.exitSelection();
        }
    }

    /**
     * Does nothing unless the fragment is resumed. For a start, it returns early if a mode exists.
     * With no children yet it registers layoutChangeListener, which reschedules once items are
     * laid out. Otherwise it tries to start, and on success enters selection in the view model and
     * starts the mode. A stop cancels any current mode.
     */
    private void updateActionMode(boolean start) {
        if (isResumed) {
            if (start) {
                if (actionMode != null) {
                    return;
                }

                if (recyclerView.getChildCount() > 0) {
                    actionMode = startActionMode(view -> onActionModeDone(view));
                } else {
                    recyclerView.addOnLayoutChangeListener(layoutChangeListener);
                }

                if (actionMode != null) {
                    if (viewModel != null) {
                        viewModel.enterSelection();
                    }

                    // The layout stays unfrozen while the action mode runs and after it ends.
                    setLayoutFrozen(false);

                    actionMode.start();
                }
            } else {
                if (actionMode != null) {
                    actionMode.cancel();
                }
            }
        }
    }

    /**
     * True shows the load-more footer. False clears the scroll listener's loading flag so a later
     * scroll can request another page, then hides the footer.
     */
    private void updateAdapterState(boolean autoUpdate) {
        if (adapter != null) {
            if (autoUpdate) {
                adapter.showFooter();
            } else {
                scrollListener.setLoading(false);
                adapter.hideFooter();
            }
        }
    }

    /**
     * Freezing is applied only when the layout manager is a TwineGridLayoutManager; any other
     * manager is left alone.
     */
    private void setLayoutFrozen(boolean frozen) {
        if (layoutManager instanceof TwineGridLayoutManager) {
            TwineGridLayoutManager layoutManager = (TwineGridLayoutManager) this.layoutManager;
            layoutManager.setFrozen(frozen);
        }
    }

    private void setSearchMode(boolean isInSearchMode) {
        if (isInSearchMode) {
            showSearchBar();
        } else {
            hideSearchBar();
        }
    }

    /**
     * Both starts and cancels go through the same 300 ms delay and run in posting order. Example:
     * if active turns true and then false within 300 ms, the start runs first and the cancel runs
     * right after it.
     */
    private void scheduleActionMode(boolean start) {
        handler.postDelayed(() -> updateActionMode(start), 300);
    }

    /**
     * Returns true when back was consumed by finishing a started action mode, so the host should
     * skip its default back handling. Otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (actionMode != null && actionMode.isStarted()) {
            actionMode.finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onRefreshFailed(boolean firstPage, String errorText) {
        // First-page failures show no dialog. A dialog appears only for later pages that come with
        // non-empty error text.
        if (!firstPage && !TextUtils.isEmpty(errorText)) {
            DialogUtils.showMessage(getContext(), errorText, null);
        }
    }

    @Override
    protected void onLoadMoreFailed(boolean firstPage, String errorText) {
        // Uses the same rule as refresh failures: later pages only, and only with non-empty text.
        if (!firstPage && !TextUtils.isEmpty(errorText)) {
            DialogUtils.showMessage(getContext(), errorText, null);
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = OnlineUsersBinding.inflate(inflater, container, false);

        // The stub is non-null only before it has been inflated. Its layout is chosen from the
        // network state before inflating. If it was already inflated, recyclerView keeps whatever
        // the base class held.
        if (binding.onlineStub.getViewStub() != null) {
            binding.onlineStub.getViewStub().setLayoutResource(FeedManager.getInstance().isNetworkUnavailable() ? R.layout.layout_feed_auto_online : R.layout.layout_feed_online);
            recyclerView = (RecyclerView) binding.onlineStub.getViewStub().inflate();
        }

        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));

        layoutManager = new TwineGridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // Each position's span is read from the adapter, so the adapter must exist before the
        // first layout pass.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                viewModel.loadMore();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Swipe-to-refresh goes through the same refresh path as the header action.
        binding.swipeRefresh.setOnRefreshListener(() -> refresh());

        binding.header.headerAction.setOnClickListener(clickListener);
        binding.filterButton.setOnClickListener(clickListener);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        actionMode = null;

        // Dropping pending posts keeps a delayed action mode request from touching the view after
        // it is destroyed.
        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;

        // Start requests that arrived while paused were ignored, so a still-active selection
        // reschedules its action mode here.
        if (viewModel != null) {
            if (Boolean.TRUE.equals(viewModel.getActive().getValue())) {
                scheduleActionMode(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the model outlives view recreation. The observers below are
        // tied to the view lifecycle and are removed with the view.
        viewModel = new ViewModelProvider(this).get(OnlineUsersViewModel.class);

        viewModel.getRefreshing().observe(getViewLifecycleOwner(), this::setRefreshing);
        viewModel.getSearchMode().observe(getViewLifecycleOwner(), this::onSearchStateChanged);
        viewModel.getAutoUpdate().observe(getViewLifecycleOwner(), this::onAutoUpdateChanged);
        viewModel.getEmptyState().observe(getViewLifecycleOwner(), this::updateListVisibility);
        viewModel.getOnlineBanner().observe(getViewLifecycleOwner(), this::onOnlineBannerChanged);
        viewModel.getOnlineStatus().observe(getViewLifecycleOwner(), this::updateOnlineStatus);
        viewModel.getActive().observe(getViewLifecycleOwner(), this::onActiveChanged);

        // Called after every observer is registered, so the first results reach the UI.
        viewModel.load();

        FeedTypes.FeedType feedType = FeedTypes.FeedType.ONLINE;

        // The ONLINE feed type supplies the adapter's id and name. This fragment is passed so that
        // taps reach onFeedUserClick.
        adapter = new FeedUsersAdapter(FeedTypes.getTypeId(feedType), FeedTypes.getTypeName(feedType), this);
        adapter.setLoadMoreEnabled(true);
    }

    private void refresh() {
        viewModel.refresh(true);
    }

    private void setRefreshing(Boolean enable) {
        if (enable != null) {
            binding.swipeRefresh.setRefreshing(enable);
        }
    }

    private void onSearchStateChanged(Boolean isInSearchMode) {
        if (isInSearchMode != null) {
            setSearchMode(isInSearchMode);
        }
    }

    private void onAutoUpdateChanged(Boolean autoUpdate) {
        if (autoUpdate != null) {
            updateAdapterState(autoUpdate);
        }
    }

    private void onOnlineBannerChanged(Boolean visible) {
        if (visible != null) {
            setOnlineBannerVisible(visible);
        }
    }

    /**
     * Null is ignored. True schedules a start and false schedules a cancel, each after the shared
     * delay.
     */
    private void onActiveChanged(Boolean start) {
        if (start != null) {
            scheduleActionMode(start);
        }
    }

    @Override
    public void onFeedUserClick(FeedUser feedUser, RecyclerView.ViewHolder holder) {
        runWithActivity(activity -> openProfile(feedUser, activity));
    }

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        return adapter;
    }

    @Override
    protected String getTrackingName() {
        return "who_online";
    }
}
