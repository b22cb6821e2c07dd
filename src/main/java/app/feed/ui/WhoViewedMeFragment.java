/*
 * Builds a grid of viewers whose span sizes come from the adapter, fills it from
 * WhoViewedMeViewModel's users, and shows the empty view when that list is empty. Scrolling near
 * the end asks the view model for more, and a pull to refresh restarts the scroll listener's
 * paging before refreshing. A tap on a viewer goes through the host BaseActivity's
 * runOnUiThreadAction, whose proceed step opens the viewer's profile under the screen name given
 * at creation.
 */
package app.feed.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.models.FeedUser;

import actions.BaseClickAction;
import app.adapters.EndlessScrollListener;
import app.adapters.FeedUsersAdapter;
import app.ads.FeedTypes;
import app.viewmodel.WhoViewedMeViewModel;
import base.BaseFeedFragment;
import decorations.SpacingItemDecoration;

/** The grid of who viewed my profile; a tap opens the viewer's profile after the ad step. */
public class WhoViewedMeFragment extends BaseFeedFragment {
    private WhoViewedMeViewModel viewModel;
    private FeedUsersAdapter adapter;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    /**
     * The screen name is kept in arguments so it survives recreation; openProfile falls back to
     * viewed_me_profile when it is missing or empty.
     */
    public static WhoViewedMeFragment newInstance(String trackingScreenName) {
        WhoViewedMeFragment fragment = new WhoViewedMeFragment();
        Bundle args = new Bundle();
        args.putString("TRACKING_SCREEN_NAME", trackingScreenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_who_viewed_me, container, false);
        // recyclerView and layoutManager are BaseFeedFragment fields set here; spanCount comes
        // from there too.
        recyclerView = root.findViewById(R.id.recyclerView);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        emptyView = root.findViewById(R.id.emptyView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing)));
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is created in onViewCreated, so this lookup relies on layout running
                // after that.
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // page and count are not passed on; loadMore takes no arguments.
                viewModel.loadMore();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefresh.setOnRefreshListener(this::refreshFeed);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FeedTypes.FeedType feedType = FeedTypes.FeedType.VIEWED_ME;
        adapter = new FeedUsersAdapter(FeedTypes.getTypeId(feedType), FeedTypes.getTypeName(feedType), this);
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change; the observers are tied to the view's lifecycle and stop when the view is
        // destroyed.
        viewModel = new ViewModelProvider(this).get(WhoViewedMeViewModel.class);
        viewModel.getRefreshing().observe(getViewLifecycleOwner(), swipeRefresh::setRefreshing);
        viewModel.getUsers().observe(getViewLifecycleOwner(), users -> {
            adapter.submitItems(users);
            // An empty list shows emptyView; any user hides it.
            emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // Runs each time the view is created, including after returning from the back stack.
        viewModel.load();
    }

    @Override
    public void refreshFeed() {
        // Before onViewCreated there is no view model, and the refresh is skipped.
        if (viewModel == null) return;
        // Resets the endless listener so its page count starts again with the new list.
        scrollListener.reset();
        viewModel.refresh();
    }

    /** Shows only the viewers whose names contain the query; empty shows all. */
    public void setSearchQuery(String query) {
        // A query set before the view exists is dropped, not stored.
        if (viewModel != null) viewModel.setSearchQuery(query);
    }

    @Override
    public void onFeedUserClick(FeedUser user, RecyclerView.ViewHolder holder) {
        runWithActivity(activity -> openProfile(activity, user));
    }

    private void openProfile(FragmentActivity activity, FeedUser user) {
        // Hosts that are not a BaseActivity ignore the tap.
        if (!(activity instanceof BaseActivity)) return;
        String screen = getArguments() != null ? getArguments().getString("TRACKING_SCREEN_NAME") : null;
        ((BaseActivity) activity).runOnUiThreadAction(new BaseClickAction() {
            @Override
            public void proceed() {
                // Opens the profile only when the action calls proceed.
                FeedProfileActivity.start(activity, user.getId(), TextUtils.isEmpty(screen) ? "viewed_me_profile" : screen);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        return adapter;
    }

    @Override
    protected String getTrackingName() {
        return "viewed_me";
    }
}
