/*
 * Shows a grid of the users the person has liked, paged and refreshed through
 * PeopleILikedViewModel. createContentView inflates the layout and sets up the grid layout manager
 * and the endless-scroll listener. onViewCreated then injects the view model provider, observes
 * the view model's LiveData streams and creates the adapter. The view model drives every visible
 * change: loading, the empty state, auto play, item batches, list resets and the pull-to-refresh
 * spinner. Clicks become BaseClickAction objects that are run through the hosting BaseActivity.
 */
package app.feed.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseActivity
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.eventbus.OpenMeetEvent
import app.viewmodel.PeopleILikedViewModel
import app.di.DaggerScreenComponents
import app.adapters.EndlessScrollListener
import app.adapters.FeedUsersAdapter
import bindings.FragmentPeopleILikedBinding
import modules.HomeComponentModule
import decorations.SpacingItemDecoration
import events.EventBusHelper
import base.BaseFeedFragment
import app.util.DebouncedClickListener
import app.util.FeedManager
import app.ads.FeedTypes
import actions.BaseClickAction

class PeopleILikedFragment : BaseFeedFragment() {
    private lateinit var binding: FragmentPeopleILikedBinding

    private var peopleAdapter: FeedUsersAdapter? = null
    private var viewModel: PeopleILikedViewModel? = null
    lateinit var viewModelProvider: ViewModelProvider

    private lateinit var scrollListener: EndlessScrollListener

    /**
     * Works as a one-shot listener. It stays attached through layout passes where width or height
     * is still zero. Once the list has a real size and a view model exists, it detaches itself. It
     * then starts auto play only if autoPlay is still true at that moment.
     */
    private val layoutListener: View.OnLayoutChangeListener =
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Start auto play only once the list has a real size
                if (v.measuredWidth > 0 && v.measuredHeight > 0) {
                    viewModel?.let { vm ->
                        binding.recyclerView.removeOnLayoutChangeListener(this)
                        if (vm.autoPlay.value == true) {
                            updateAutoPlay(true)
                        }
                    }
                }
            }
        }

    /**
     * Returns null until onViewCreated has created the adapter.
     */
    override fun getListAdapter(): RecyclerView.Adapter<*>? {
        return peopleAdapter
    }

    override fun getTrackingName(): String {
        return "people_i_liked"
    }

    /**
     * Clicks closer together than 300 ms are collapsed into one. Only the meet button is handled;
     * any other view is ignored.
     */
    private val clickListener = object : DebouncedClickListener(300L) {
        public override fun onDebouncedClick(view: View?) {
            if (view == binding.meetButton) {
                runWithActivity { activity: FragmentActivity ->
                    val baseActivity = activity as? BaseActivity
                    // If the host activity is not a BaseActivity, the click does nothing.
                    if (baseActivity != null) {
                        baseActivity.runOnUiThreadAction(OpenMeetAction(activity, this@PeopleILikedFragment))
                    }
                }
            }
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is chosen once, when the view is created. A later change in network state
        // does not swap it.
        val layoutRes = if (FeedManager.getInstance().isNetworkUnavailable()) {
            R.layout.fragment_people_i_liked_auto_play
        } else {
            R.layout.fragment_people_i_liked
        }
        binding = FragmentPeopleILikedBinding(inflater, layoutRes, container!!, false)

        recyclerView = binding.recyclerView
        val dimen = resources.getDimensionPixelSize(R.dimen.tw_feed_spacing)
        recyclerView.addItemDecoration(SpacingItemDecoration(dimen))

        layoutManager = GridLayoutManager(context, spanCount)
        // Defers to the adapter so some rows can span several columns. Before the adapter exists,
        // each position takes one span; with spanCount 2, that is half a row per item.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (peopleAdapter != null) peopleAdapter!!.getSpanSize(position) else 1
            }
        }

        scrollListener = object : EndlessScrollListener(layoutManager) {
            // The page and totalItemsCount arguments are ignored; the view model decides what the
            // next page is.
            public override fun onLoadMore(page: Int, totalItemsCount: Int) {
                viewModel?.loadNextPage()
            }
        }

        recyclerView.layoutManager = layoutManager

        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the next line, because viewModelProvider is lateinit and reading it
        // first would throw UninitializedPropertyAccessException.
        DaggerScreenComponents.builder().setAppComponent(TwineApplication.getInstance().getAppComponent()).build()
            .createScreenComponent(HomeComponentModule(this)).injectPeopleILiked(this)

        viewModel = viewModelProvider.get(PeopleILikedViewModel::class.java)

        val vm = viewModel
        if (vm != null) {
            // Observers are bound to viewLifecycleOwner, so they are removed when the view is
            // destroyed. Null values are skipped in each one.
            vm.loading.observe(viewLifecycleOwner) { isLoading ->
                if (isLoading != null) {
                    setLoading(isLoading)
                }
            }
            vm.emptyState.observe(viewLifecycleOwner) { isEmpty ->
                if (isEmpty != null) {
                    showEmptyState(isEmpty)
                }
            }
            vm.autoPlay.observe(viewLifecycleOwner) { autoPlay ->
                if (autoPlay != null) {
                    updateAutoPlay(autoPlay)
                }
            }
            vm.feedUpdates.observe(viewLifecycleOwner) { event ->
                if (event != null) {
                    applyEvent(event)
                }
            }
            // A reset empties the whole adapter, so a full notifyDataSetChanged is used; this is
            // why the lint warning is suppressed.
            vm.listReset.observe(viewLifecycleOwner) {
                peopleAdapter?.clear()
                peopleAdapter?.notifyDataSetChanged()
            }
            vm.refreshing.observe(viewLifecycleOwner) { refreshing ->
                if (refreshing != null) {
                    binding.swipeRefresh.isRefreshing = refreshing
                }
            }
            // This is called before the adapter is created. LiveData delivers values only once the
            // view lifecycle is started, which happens after this method returns, so the observers
            // find the adapter in place.
            vm.loadUsers()
        }

        val feedType = FeedTypes.FeedType.PEOPLE_I_LIKED
        peopleAdapter = FeedUsersAdapter(FeedTypes.getTypeId(feedType), FeedTypes.getTypeName(feedType), this)
        peopleAdapter!!.setLoadMoreEnabled(true)

        recyclerView.addOnScrollListener(scrollListener)

        binding.meetButton.setOnClickListener(clickListener)
        // Pull-to-refresh ends only when the refreshing LiveData reports false.
        binding.swipeRefresh.setOnRefreshListener { this.onRefresh() }
    }

    private fun onRefresh() {
        viewModel?.refreshUsers(true)
    }

    /**
     * Events that arrive while the adapter is null are dropped. On a reset, the scroll listener's
     * page tracking restarts before the new items are submitted, so endless loading counts from
     * the replaced list.
     */
    private fun applyEvent(event: PeopleILikedViewModel.ViewEvent) {
        val adapter = peopleAdapter
        if (adapter != null) {
            if (event.shouldReset()) {
                scrollListener.reset()
            }
            adapter.submitItems(event.getItems())
        }
    }

    /**
     * Exactly one of emptyView and the list is visible at a time.
     */
    private fun showEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            binding.emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing before the adapter exists.
     */
    private fun updateAutoPlay(autoPlay: Boolean) {
        val adapter = peopleAdapter
        if (adapter == null) {
            return
        }

        // Any pending layout listener is removed first, so at most one registration is ever
        // active.
        binding.recyclerView.removeOnLayoutChangeListener(layoutListener)

        if (autoPlay) {
            if (!adapter.isAutoPlaying()) {
                // With no children laid out yet, starting now would have nothing to play. The
                // start is deferred to layoutListener instead.
                if (binding.recyclerView.childCount > 0) {
                    adapter.startAutoPlay()
                } else {
                    // Wait until the list has been laid out
                    binding.recyclerView.addOnLayoutChangeListener(layoutListener)
                }
            }
        } else {
            // Stopping is unconditional, even when nothing is playing.
            adapter.stopAutoPlay()
        }
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    override fun onFeedUserClick(feedUser: FeedUser, viewHolder: RecyclerView.ViewHolder?) {
        runWithActivity { activity: FragmentActivity ->
            val baseActivity = activity as? BaseActivity
            if (baseActivity != null) {
                baseActivity.runOnUiThreadAction(OpenProfileAction(activity, feedUser))
            }
        }
    }

    /**
     * Brings an existing MainActivity to the front, clearing the activities above it instead of
     * stacking a new copy. The extra records this fragment's class name as the source. After the
     * activity is started, it posts OpenMeetEvent on the event bus.
     */
    private class OpenMeetAction(
        private val activity: FragmentActivity,
        private val fragment: PeopleILikedFragment
    ) : BaseClickAction() {
        override fun proceed() {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("source", PeopleILikedFragment::class.java.simpleName)
            fragment.startActivity(intent)
            EventBusHelper.getDefault().post(OpenMeetEvent())
        }
    }

    private class OpenProfileAction(
        private val activity: FragmentActivity,
        private val feedUser: FeedUser
    ) : BaseClickAction() {
        override fun proceed() {
            // Opens the profile by user id, tagged with the people_i_liked_profile source string.
            FeedProfileActivity.start(activity, feedUser.id, "people_i_liked_profile")
        }
    }
}
