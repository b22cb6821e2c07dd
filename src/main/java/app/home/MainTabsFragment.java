/*
 * Hosts a ViewPager2 of two or three tab pages, with the third only for users FeedManager reports
 * as verified. Swiping is off, so pages change only through the tab indicator, EventBus events or
 * code. createContentView inflates the binding and builds the tabs before onViewCreated runs
 * Dagger injection and gets the view model, so code that can run earlier guards against a null
 * viewModel. Every page change syncs the view model, the indicator and the adapter's current page,
 * releases the Meet cards away from Meet, clears the viewed-me search and resets the banner. The
 * banner is always hidden on the Meet tab.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.innovate.SingaporeSocial.R;
import com.mingle.global.widgets.AnimatedTabBarIndicator;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FeedSearchHiddenChanged;
import com.mingle.twine.models.eventbus.OpenMeetEvent;
import com.mingle.twine.models.eventbus.OpenWhoOnlineEvent;
import com.mingle.twine.models.eventbus.OpenWhoViewedMe;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.eventbus.ViewedMeCountUpdatedEvent;

import app.viewmodel.MainTabsViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.databinding.FragmentMainTabsBinding;

import app.di.DaggerScreenComponents;

import modules.HomeComponentModule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.feed.ui.WhoViewedMeFragment;
import app.feed.ui.MeetCardFragment;
import app.feed.ui.OnlineUsersFragment;

import base.BaseFeedFragment;

import app.util.ViewUtils;
import app.util.DialogUtils;
import app.util.DebouncedClickListener;
import app.util.FeedManager;

import session.SessionManager;

/**
 * Hosts the Meet, Online and Viewed Me tabs.
 */
public class MainTabsFragment extends BaseAdFragment implements AnimatedTabBarIndicator.OnTabSelected {

    private FragmentMainTabsBinding binding;
    private MainTabsViewModel viewModel;
    /**
     * Set in setupTabs; it controls both the adapter's page count and whether the viewed-me badge
     * is shown.
     */
    private boolean onlineEnabled;
    private TabsAdapter adapter;
    /**
     * Package-private so MainTabsBinder can assign it; it is filled during the injection in
     * onViewCreated and used right after.
     */
    ViewModelProvider viewModelOwner;


    public static MainTabsFragment newInstance() {
        return new MainTabsFragment();
    }

    private void setSearchVisible(boolean visible) {
        if(!visible) {
            binding.header.searchContainer.setVisibility(View.GONE);
        } else {
            binding.header.searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from createContentView, before viewModel exists. Without a session user it returns
     * early, so adapter stays null and the page getters fall back to 0 or null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTabs() {
        User user = SessionManager.getInstance().getCurrentUser();
        if(user == null) {
            return;
        }

        // A ViewGroup's touch listener only sees touches no child took, so the search button
        // inside still gets clicks while other touches on the container stop here.
        binding.header.searchContainer.setOnTouchListener((v, e) -> consumeTouch(v, e));

        onlineEnabled = FeedManager.getInstance().isVerifiedUser();

        adapter = new TabsAdapter(getChildFragmentManager(), getLifecycle(), onlineEnabled);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setUserInputEnabled(false);
        // Keeps every page alive offscreen, so the cached tab fragments are not torn down on tab
        // switches.
        binding.viewPager.setOffscreenPageLimit(adapter.getItemCount());
        binding.viewPager.registerOnPageChangeCallback(pageChangeListener);
        // The 300 ms debounce drops repeated taps; viewModel may still be null if setup runs
        // before onViewCreated.
        binding.header.searchButton.setOnClickListener(new DebouncedClickListener(300L) {

            @Override
            public void onDebouncedClick(View v) {
                if (viewModel != null) {
                    viewModel.onSearchClicked();
                }
            }
        });
        // Seeds the adapter's page from the pager, which is 0 on a first setup, because
        // onPageSelected has not fired yet.
        adapter.setCurrentPage(binding.viewPager.getCurrentItem());
        updateViewedMeBadge();
        setSearchVisible(!user.isFeedSearchHidden());
        if(getContext() != null && getContext().getResources() != null) {
            binding.tabIndicator.setListener(this);
            String[] tabTexts = getContext().getResources().getStringArray(R.array.tw_tab_text_with_online);
            // Unverified users get two pages, so the last label is dropped to match: a three-label
            // array becomes its first two.
            if(!onlineEnabled) {
                List<String> list = new ArrayList<>(Arrays.asList(tabTexts));
                list.remove(list.size() - 1);
                tabTexts = list.toArray(new String[0]);
            }

            binding.tabIndicator.setTexts(getContext(), tabTexts);
            binding.tabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning true marks every touch that reaches the listener as handled.
     */
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    @Override
    public void onTabSelected(int index) {
        binding.viewPager.setCurrentItem(index);
    }

    /**
     * Shows the tab index stored in the view model as selected in the indicator; onViewCreated
     * schedules it to run after the indicator is laid out.
     */
    private void syncSelectedTab() {
        if (viewModel != null) {
            binding.tabIndicator.setSelectedItem(viewModel.getSelectedTab());
        }
    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (viewModel != null) {
                viewModel.setSelectedTab(position);
            }
            binding.tabIndicator.setSelectedItem(position);
            // The adapter's page must be updated before refreshMeet, which compares against it:
            // moving from Meet (0) to Online (1) sets 1 and then releases the Meet cards.
            adapter.setCurrentPage(position);
            adapter.refreshMeet();
            // Every page change resets the viewed-me search to empty.
            adapter.setViewedMeSearch("");
            if(position == TabsAdapter.VIEWED_ME_TAB) {
                refreshViewedMeTab();
            }
            updateAdForTab();
        }
    };


    /**
     * true goes to showProgressDialog(false) and false to hideProgressDialog(); null is ignored.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading != null) {
            if (loading) {
                showProgressDialog(false);
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * The throwable is not read; every load error shows the same generic message.
     */
    private void showLoadError(Throwable e) {
        DialogUtils.showMessage(getContext(), getString(R.string.tw_error_unknown), null);
    }

    /**
     * Also used by the OpenWhoViewedMe event with an empty query. With only two pages, ViewPager2
     * clamps index 2 to the last page, and setViewedMeSearch does nothing because no viewed-me
     * fragment exists.
     */
    public void openViewedMeTab(String search) {
        binding.viewPager.setCurrentItem(TabsAdapter.VIEWED_ME_TAB);
        adapter.setViewedMeSearch(search);
    }

    public void updateViewedMeBadge() {
        User user = SessionManager.getInstance().getCurrentUser();
        if (user == null || binding == null) {
            return;
        }
        // For unverified users there is no viewed-me tab, so the badge is hidden instead of
        // showing a count.
        if(onlineEnabled) {
            int count = user.getViewedMeCount();
            ViewUtils.setBadgeText(binding.viewedMeBadge, count);
        } else {
            binding.viewedMeBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is created before setupTabs, which needs it; onViewCreated, the event
        // handlers and onDestroyView use it later.
        binding = FragmentMainTabsBinding.inflate(inflater, container, false);
        setupTabs();
        return binding.getRoot();
    }

    public int getCurrentPage() {
        // Returns 0 (Meet) until setupTabs has created the adapter.
        return adapter != null ? adapter.getCurrentPage() : 0;
    }

    public MeetCardFragment getMeetFragment() {
        // These getters return a page fragment only after the adapter has created it; before that,
        // or for a missing tab, they return null.
        return adapter != null ? adapter.meetFragment : null;
    }

    public Fragment getOnlineFragment() {
        return adapter != null ? adapter.onlineFragment : null;
    }

    public BaseFeedFragment getViewedMeFragment() {
        return adapter != null ? adapter.viewedMeFragment : null;
    }

    public void refreshViewedMeTab() {
        // Refreshes only when the viewed-me page is current and its fragment exists; otherwise
        // nothing happens.
        if (TabsAdapter.VIEWED_ME_TAB != getCurrentPage() || getViewedMeFragment() == null) {
            return;
        }
        getViewedMeFragment().refreshFeed();
    }

    // Lets the online tab handle back while it is the current page
    public boolean isOnlineTabActive() {
        if (binding == null) {
            return false;
        }
        // Delegates the back press to the online page only when it is current; the result reports
        // whether that page handled it.
        if (binding.viewPager.getCurrentItem() == TabsAdapter.ONLINE_TAB && getOnlineFragment() instanceof OnlineUsersFragment) {
            return ((OnlineUsersFragment)getOnlineFragment()).onBackPressed();
        }
        return false;
    }

    public void updateAdForTab() {
        if (binding == null) {
            return;
        }
        // The Meet tab never shows the banner; other tabs go through the base class's eligibility
        // check.
        if (binding.viewPager.getCurrentItem() == TabsAdapter.MEET_TAB) {
            hideAd();
        } else {
            showAdIfEligible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super finds the banner and may already show it; updateAdForTab at the end corrects this
        // for the Meet tab.
        super.onViewCreated(view, savedInstanceState);
        // injects viewModelOwner
        DaggerScreenComponents.builder()
                .setAppComponent(TwineApplication.getInstance().getAppComponent())
                .build()
                .createScreenComponent(new HomeComponentModule(this))
                .injectMainTabs(this);
        // Needs the injection above: if viewModelOwner is still null, this call throws
        // NullPointerException.
        viewModel = viewModelOwner.get(MainTabsViewModel.class);
        ViewUtils.runAfterLayout(binding.tabIndicator, () -> syncSelectedTab());
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again for a new view.
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> onLoadingChanged(loading));
        viewModel.getErrors().observe(getViewLifecycleOwner(), e -> showLoadError(e));
        updateAdForTab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page callback is removed after the base class has unregistered from EventBus and
        // cleared pending posts, so none of them can touch this pager again.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserReloadedEvent event) {
        // updateViewedMeBadge is called only once setupTabs has created the adapter, so it reads
        // the onlineEnabled value set there.
        if (adapter != null) {
            updateViewedMeBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewedMeCountUpdatedEvent event) {
        if (adapter != null) {
            updateViewedMeBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedSearchHiddenChanged event) {
        // Follows the event's flag directly, overriding the value that setupTabs read from the
        // user.
        setSearchVisible(event.isSearchVisible());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWhoViewedMe event) {
        openViewedMeTab("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenMeetEvent event) {
        binding.viewPager.setCurrentItem(TabsAdapter.MEET_TAB);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWhoOnlineEvent event) {
        binding.viewPager.setCurrentItem(TabsAdapter.ONLINE_TAB);
    }

    /**
     * Caches one fragment per known tab so MainTabsFragment can reach them through its getters.
     * Any position outside the known tabs, including position 2 when the viewed-me tab is off,
     * gets a plain empty Fragment.
     */
    public static class TabsAdapter extends FragmentStateAdapter {
        public static int MEET_TAB = 0;
        public static int ONLINE_TAB = 1;
        public static int VIEWED_ME_TAB = 2;

        private final boolean hasViewedMeTab;
        private MeetCardFragment meetFragment;
        private OnlineUsersFragment onlineFragment;
        private WhoViewedMeFragment viewedMeFragment;

        private int currentPage = 0;

        TabsAdapter(FragmentManager fm, Lifecycle lc, boolean hasViewedMeTab) {
            super(fm, lc);
            this.hasViewedMeTab = hasViewedMeTab;
        }

        @Override
        public int getItemCount() {
            // A count of 2 leaves only Meet (0) and Online (1); the viewed-me tab needs
            // hasViewedMeTab.
            return this.hasViewedMeTab ? 3 : 2;
        }

        @Override
        public Fragment createFragment(int pos) {
            if (pos == MEET_TAB) {
                // Creates each tab's fragment on first request and returns that same instance for
                // later requests.
                if (meetFragment == null) {
                    meetFragment = new MeetCardFragment();
                }
                return meetFragment;
            } else if (pos == ONLINE_TAB) {
                if (onlineFragment == null) {
                    onlineFragment = new OnlineUsersFragment();
                }
                return onlineFragment;
            } else if (pos == VIEWED_ME_TAB && this.hasViewedMeTab) {
                if (viewedMeFragment == null) {
                    viewedMeFragment = new WhoViewedMeFragment();
                }
                return viewedMeFragment;
            }
            return new Fragment();
        }

        int getCurrentPage() {
            return currentPage;
        }

        void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        void refreshMeet() {
            // Releases the Meet cards only when Meet is not the current page and its fragment
            // exists.
            if (currentPage != MEET_TAB && meetFragment != null) {
                meetFragment.releaseCards();
            }
        }

        void setViewedMeSearch(String search) {
            // Ignored until the viewed-me fragment exists.
            if (viewedMeFragment != null) {
                viewedMeFragment.setSearchQuery(search);
            }
        }
    }
}
