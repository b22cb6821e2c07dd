/*
 * Shows a paged feed of user videos with overlay controls to like, say hi, message, open the
 * profile, block, report and upload a clip. The FeedVideoViewModel's LiveData drives the pager
 * adapter and the loading, empty, refresh and locked layouts. Every user action resolves "the
 * current video" from pagerAdapter and binding.viewpager.currentItem, then hands off to the
 * hosting BaseTwineActivity, dialogs or FeedManager. The upload path checks the cooldown, asks the
 * activity to open the camera, receives the intent back in startCamera, and takes the result
 * through cameraResultLauncher into onVideoPicked. onCreate must register the launcher, and
 * onViewCreated assigns viewModel before setupViews, attaches the observers, and only then calls
 * viewModel.start().
 */
package app.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.innovate.SingaporeSocial.R
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseActivity as BaseTwineActivity
import com.mingle.twine.activities.coin.GetCoinsActivity
import com.mingle.twine.activities.feedusers.FeedProfileActivity
import com.mingle.twine.activities.inbox.InboxConversationActivity
import com.mingle.twine.activities.poweraccount.PowerAccountActivity
import com.mingle.twine.fragments.dialog.report.ReportDialog
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FeedVideo
import com.mingle.twine.models.VideoUser
import com.mingle.twine.models.eventbus.SayHiUpEvent

import app.core.AppConfig
import session.SessionManager

import action.PendingAction

import adapter.FeedVideoPagerAdapter

import analytics.InteractionTracker

import app.ads.FeedTypes

import databinding.FragmentFeedVideoBinding

import dialog.CoinUnlockDialog
import app.dialogs.OutOfCoinDialog

import events.EventBusHelper

import app.feed.ui.FeedMediaVideoFragment
import app.feed.ui.ProfileActionDialog

import app.helpers.BlockHelper as UserBlockHelper

import app.media.UploadCooldownDialog

import app.util.BlurUtils
import app.util.ClickListener
import app.util.DateParser
import app.util.DialogUtils
import app.util.FeedManager
import app.util.ImageLoader
import app.util.ViewPagerHelper
import app.util.ViewUtils

import viewmodel.FeedVideoViewModel

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as its own click, profile-action and swipe-refresh listener, so the profile actions dialog
 * reports back through onBlock and onReport, and pulling to refresh lands in onRefresh.
 */
class VideosFragment : RxBaseFragment(), View.OnClickListener, ProfileActionDialog.ProfileActionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used as the "screen" tracking value and as the Power Account source whenever the unlock does
     * not come from a push.
     */
    private val screenName = "feed_video"
    private lateinit var binding: FragmentFeedVideoBinding
    private lateinit var viewModel: FeedVideoViewModel
    /**
     * Null until setupViews builds it; the click listener and pauseCurrentPage/resumeCurrentPage
     * return early while it is null, and the videosResult observer can replace it with a new
     * instance.
     */
    private var pagerAdapter: FeedVideoPagerAdapter? = null
    private lateinit var slideInAnimation: Animation
    private lateinit var gestureDetector: GestureDetector
    /**
     * Registered in onCreate; startCamera launches it and its result is handled by onVideoPicked.
     */
    private lateinit var cameraResultLauncher : ActivityResultLauncher<Intent>

    /**
     * Routes overlay taps by view id and ignores every tap until the adapter exists; taps on fabHi
     * arrive through its touch listener and gesture detector set up in setupViews.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            if (pagerAdapter == null) return
            when (v.id) {
                R.id.fabHi -> onHiClicked()
                R.id.fabLike -> onLikeClicked()
                R.id.fabMessage -> openChat()
                R.id.imageViewProfile -> openProfile()
                R.id.btnUpload, R.id.fabUpload -> onUploadTap()
            }
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // Runs on every page selection: re-applies the swipe-refresh rule, binds the overlay to
        // the page's video, resumes that page's player and asks for more videos near the end.
        override fun onPageSelected(position: Int) {
            //1. Cập nhật trạng thái SwipeRefresh theo trang hiện tại
            refreshPageState()

            //2. Bind dữ liệu video
            pagerAdapter?.let { adapter ->
                val videoItem = adapter.getVideo(position)
                // A page with no video data gives bindVideo(null), which hides the overlay
                // controls instead of clearing them one by one.
                bindVideo(videoItem?.data)

                // The page's player fragment is looked up by the tag "f" plus the position; if no
                // fragment has that tag, or it is not a FeedMediaVideoFragment, nothing resumes.
                val tag = "f$position"
                val currentFrag = childFragmentManager.findFragmentByTag(tag)
                if (currentFrag is FeedMediaVideoFragment) {
                    currentFrag.resumePlayback()
                }

                // 4. Pagination (Load more nếu cần)
                if (position >= adapter.itemCount - 2) {
                    // With itemCount 10, selecting position 8 or 9 triggers loadVideos, and every
                    // later selection of those positions triggers it again.
                    viewModel.loadVideos()
                }
            }
        }

        // The upload tutorial is hidden as soon as the user starts dragging, whether or not it was
        // showing.
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                setUploadTutorialVisible(false)
            }
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the returned root is attached by the
        // fragment framework.
        binding = FragmentFeedVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Must run after viewModel is assigned, because the page callback registered here calls
     * refreshPageState, which reads viewModel.locked.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        BlurUtils.applyBlur(context, binding.overlayBackground, R.drawable.feed_grid_cell_overlay_bg)
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.sayhi_fullscreen_anim)
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        binding.btnCoins.setOnClickListener(this)
        binding.btnMore.setOnClickListener(this)
        binding.tvUploadTutorial.setOnClickListener(this)
        // Overlay giữ lại mọi sự kiện chạm
        binding.lockedLayout.lockedContainer.setOnTouchListener { view, motionEvent ->
            true
        }
        binding.lockedLayout.btnUnlock.setOnClickListener(this)

        // makeBold bolds the given phrase inside the tutorial text; when it returns null the text
        // view keeps its layout text.
        ViewUtils.makeBold(getString(R.string.tw_video_upload_tutorial), Typeface.DEFAULT_BOLD, "Stand Out!")?.let {
            binding.tvUploadTutorial.setText(it, TextView.BufferType.SPANNABLE)
        }

        ViewPagerHelper.fixRecyclerViewId(binding.viewpager)
        binding.viewpager.registerOnPageChangeCallback(pageChangeListener)
        // The ad interval comes from FeedTypes for the VIDEOS feed; the videosResult observer
        // builds an adapter the same way when it recreates it.
        pagerAdapter = FeedVideoPagerAdapter(
            childFragmentManager, lifecycle,
            FeedTypes.getAdInterval(FeedTypes.FeedType.VIDEOS)
        )
        binding.viewpager.setAdapter(pagerAdapter)

        binding.fabLike.setOnClickListener(clickListener)
        binding.fabHi.setOnClickListener(clickListener)
        binding.fabMessage.setOnClickListener(clickListener)
        binding.fabUpload.setOnClickListener(clickListener)
        binding.imageViewProfile.setOnClickListener(clickListener)
        binding.btnUpload.setOnClickListener(clickListener)

        // Only a single tap does anything here: it sends a hi, and the other callbacks just report
        // "not handled" or accept the down event.
        val listener: GestureDetector.OnGestureListener = object : GestureDetector.OnGestureListener {
            override fun onDown(event: MotionEvent): Boolean = true
            override fun onFling(e1: MotionEvent?, event: MotionEvent, x: Float, y: Float): Boolean = false
            override fun onLongPress(event: MotionEvent) {}
            override fun onScroll(e1: MotionEvent?, event: MotionEvent, x: Float, y: Float): Boolean = false
            override fun onShowPress(event: MotionEvent) {}
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                onHiClicked()
                return false
            }
        }
        // Built with the application instance as its context, so it holds no reference to the
        // fragment's activity.
        gestureDetector = GestureDetector(TwineApplication.getInstance(), listener)
        gestureDetector.setIsLongpressEnabled(true)

        // Returning true consumes every touch on fabHi, so its ordinary click handling never runs.
        // The tap reaches onHiClicked through the detector, while UP/CANCEL and MOVE are also
        // posted on the event bus with the raw MotionEvent. ACTION_DOWN posts nothing.
        binding.fabHi.setOnTouchListener { view, motionEvent ->
            // 1. Chuyển sự kiện chạm cho GestureDetector xử lý click
            gestureDetector.onTouchEvent(motionEvent)

            // 2. Bắn sự kiện EventBus (Action 1, 3, 2)
            when (motionEvent.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    EventBusHelper.getDefault().post(SayHiUpEvent(motionEvent))
                }
                MotionEvent.ACTION_MOVE -> {
                    EventBusHelper.getDefault().postMove(motionEvent)
                }
            }
            true
        }

    }

    /**
     * Examples: index 0 with locked false or null enables refresh, index 3 disables it, and locked
     * true disables it even on index 0.
     */
    private fun refreshPageState() {
        val currentIndex = binding.viewpager.currentItem


        // Khóa SwipeRefresh: only on the first page, and never while the feed is locked
        val isFirstPage = currentIndex <= 0
        binding.swipeRefreshLayout.setEnabled(isFirstPage && viewModel.locked.value != true)
    }

    /**
     * Returns a new map on each call, which sendHi later extends with "charm_option"; a video
     * without an id makes the !! throw.
     */
    private fun buildTrackingParams(feedVideo: FeedVideo): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>()
        params["video_id"] = feedVideo.id!!
        params["screen"] = screenName
        return params
    }

    /**
     * onActionResult and onSettingResult show a dialog only for a failure that carries a message;
     * a failure with an empty error stays silent.
     */
    override fun onActionResult(success: Boolean, error: String) {
        if (!success && error.isNotEmpty()) DialogUtils.showMessage(context, error, null)
    }

    override fun onSettingResult(success: Boolean, error: String) {
        if (!success && error.isNotEmpty()) DialogUtils.showMessage(context, error, null)
    }

    /**
     * List and user results need no handling on this screen.
     */
    override fun onListResult(success: Boolean, error: String) {}
    override fun onUserResult(success: Boolean, error: String) {}

    /**
     * Example: a call with true while the session's tutorial flag is false shows the text and sets
     * the flag, so the next call with true hides it. Null and false always hide it.
     */
    fun setUploadTutorialVisible(isVisible: Boolean?) {
        runWithActivity {
            val uploadVisible = if (isVisible == true) {
                val session = FeedManager.getInstance().getSession()
                // With no session the tutorial shows, but nothing records that it was seen, so it
                // can show again on the next request.
                session == null || !session.isVideoTutorialShown
            } else {
                false
            }

            if (uploadVisible) {
                val session = FeedManager.getInstance().getSession()
                session?.setVideoTutorialShown(true)
            }
            binding.tvUploadTutorial.setVisibility(if (uploadVisible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * A null value counts as "no videos", so the empty layout shows until hasVideos emits true.
     */
    private fun updateVideosLayout(hasVideos: Boolean?) {
        val showVideos = hasVideos == true
        binding.layoutVideos.setVisibility(if (showVideos) View.VISIBLE else View.GONE)
        binding.layoutEmpty.setVisibility(if (showVideos) View.GONE else View.VISIBLE)
    }

    /**
     * Locking disables refresh and pauses the current player. Unlocking re-enables refresh on any
     * page, and the first-page rule comes back at the next refreshPageState call (page change,
     * updatedUserId or videosResult).
     */
    private fun setOverlayVisible(show: Boolean?) {
        val visible = show == true
        if (!visible) {
            binding.lockedLayout.lockedContainer.setVisibility(View.GONE)
            binding.swipeRefreshLayout.setEnabled(true)
        } else {
            binding.lockedLayout.lockedContainer.setVisibility(View.VISIBLE)
            binding.swipeRefreshLayout.setEnabled(false)
            pauseCurrentPage()
        }
    }

    private fun refreshVideos(activity: FragmentActivity) {
        // The reload itself happens in the view model; results come back through the videosResult,
        // refreshing and fullLoading observers.
        viewModel.reload()
    }

    fun refreshVideosAction() {
        // Public entry point; nothing reloads unless runWithActivity runs its block.
        runWithActivity { h -> refreshVideos(h) }
    }

    /**
     * Pauses the FeedMediaVideoFragment tagged with the current index after re-setting that index
     * without animation; a missing or other-typed fragment is skipped.
     */
    fun pauseCurrentPage() {
        if (pagerAdapter == null) return
        var index = binding.viewpager.currentItem
        binding.viewpager.setCurrentItem(index, false)
        val tag = "f$index"
        val current : Fragment? = this.childFragmentManager.findFragmentByTag(tag)
        if (current is FeedMediaVideoFragment) {
            current.pausePlayback()
        }
    }

    /**
     * Resumes only when locked is exactly false, so a locked feed, or one where locked has not yet
     * emitted (null), stays paused.
     */
    fun resumeCurrentPage() {
        if (pagerAdapter == null) return
        val locked = viewModel.locked.value
        if (locked == false) {
            val currentIndex = binding.viewpager.currentItem
            if (currentIndex >= 0) {
                val tag = "f$currentIndex"
                val currentFragment: Fragment? = childFragmentManager.findFragmentByTag(tag)
                if (currentFragment is FeedMediaVideoFragment) {
                    currentFragment.resumePlayback()
                }
                binding.viewpager.setCurrentItem(currentIndex, false)
            }
        }
    }

    /**
     * Public so callers outside the click listener can trigger a like through the same activity
     * check.
     */
    fun onLikeClicked() {
        runWithActivity { h -> likeVideo(h) }
    }

    /**
     * Decision order: no current video or user means no action; an already liked user also means
     * no action; no session means no action; a restricted session shows the restriction; a blocked
     * user gets the unblock prompt; otherwise the like is tracked, sent and the heart filled.
     */
    private fun likeVideo(activity: FragmentActivity) {
        pagerAdapter?.let { adapter ->
            adapter.getVideo(binding.viewpager.currentItem)?.data?.let { video ->
                val user = video.user ?: return@let
                user.setFromFeed(true)
                // This return leaves likeVideo entirely, after setFromFeed has already marked the
                // user.
                if (user.isLiked) return
                val session = SessionManager.getInstance().currentUser
                session?.let {
                    when {
                        it.canInteract() -> {
                            if (UserBlockHelper.isBlocked(it.id, user.id)) {
                                requestUnblock(activity as BaseTwineActivity, user)
                            } else {
                                InteractionTracker.track("videos")
                                val params = buildTrackingParams(video)
                                (activity as BaseTwineActivity).sendFeedAction(video.user, params, true, "ALL_SCREEN")
                                // The heart is filled right after sendFeedAction is called,
                                // without waiting for a result.
                                binding.fabLike.setImageResource(R.drawable.ic_heart_filled)
                            }
                        }
                        else -> (activity as BaseTwineActivity).showInteractionRestricted()
                    }
                }
            }
        }
    }

    private fun requestUnblock(activity: BaseTwineActivity, feedUser: FeedUser) {
        // Empty title; confirming unblocks by both the user id and the inbox user id.
        DialogUtils.showActionDialog(activity, "", getString(R.string.tw_unblock_required), { activity.unblockUser(feedUser.id, feedUser.inboxUserId) }, null)
    }

    private fun openChat() {
        runWithActivity { h -> openConversation(h) }
    }

    /**
     * Only id, inbox id, name and the from-feed flag are copied from the video's user. Avatar,
     * online status and verified are passed as FeedUser() leaves them.
     */
    private fun openConversation(activity: FragmentActivity) {
        val feedUser = FeedUser()
        pagerAdapter?.let { adapter ->
            adapter.getVideo(binding.viewpager.currentItem)?.data?.let { video ->
                video.user?.let { user ->
                    feedUser.setId(user.id)
                    feedUser.setFromFeed(true)
                    feedUser.setInboxUserId(user.inboxUserId)
                    feedUser.setName(user.name)
                }
            }
        }
        InboxConversationActivity.start(
            activity as BaseTwineActivity,
            feedUser.id,
            feedUser.inboxUserId,
            feedUser.name,
            feedUser.avatarUrl,
            feedUser.onlineStatus,
            feedUser.isVerified,
            true,
            "videos"
        )
    }



    /**
     * Handles the camera result: it needs RESULT_OK and a non-empty video_path extra, then either
     * rejects an oversized file with a toast or starts the upload.
     */
    private fun onVideoPicked(result: ActivityResult) {
        val data = result.data
        // The upload goes ahead only when video_path is present and non-empty; file_name may
        // still be null.
        if (result.resultCode == Activity.RESULT_OK && data?.getStringExtra("video_path") != null && !"".equals(
                data.getStringExtra("video_path"),
                ignoreCase = true
            )
        ) {
            val fileName = data.getStringExtra("file_name")
            val videoPath = data.getStringExtra("video_path")

            // 26214400 bytes is 25 × 1024 × 1024, matching the 25 shown in the message, and a file
            // of exactly that size still uploads. File.length() returns 0 for a missing path, so
            // such a path passes this check.
            if (File(videoPath!!).length() > 26214400L) {
                Toast.makeText(
                    context,
                    getString(R.string.global_maximum_file_size_is_mb, 25),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Uploaded through FeedManager with the application instance, so the work is not
                // tied to this fragment's activity.
                FeedManager.getInstance().uploadVideo(TwineApplication.getInstance(), fileName, videoPath)
            }
        }
    }
    /**
     * Example: credits 10 with a cost of 5 and an unblocked user goes to the coin path, where the
     * first time shows the confirm dialog and later hi's send right away. Credits 3 with a cost of
     * 5 shows the unblock prompt if the user is blocked, otherwise the watch-ad dialog.
     */
    private fun onSayHiClicked(activity: FragmentActivity) {
        pagerAdapter?.let { adapter ->
            adapter.getVideo(binding.viewpager.currentItem)?.data?.let { video ->
                val user = video.user ?: return@let
                user.setFromFeed(true)
                val session = SessionManager.getInstance().currentUser
                session?.let {
                    when {
                        it.canInteract() -> {
                            val params = buildTrackingParams(video)
                            // With too few coins, the ad dialog is shown instead (a blocked user
                            // gets the unblock prompt), and closing it sends the hi paid by "ads".
                            if (it.credits >= it.settings.sayHiSetting.coinCost) {
                                when {
                                    UserBlockHelper.isBlocked(it.id, user.id) -> {
                                        DialogUtils.showActionDialog(activity, "", getString(R.string.tw_unblock_required), { view -> unblockVideoUserClick(activity, user, view) }, null)
                                    }
                                    // Once the confirmation has been counted at least once, hi's
                                    // paid by coin go out without asking again.
                                    AppConfig.getInstance().getSayHiConfirmCount(activity) >= 1 -> {
                                        sendHi(user, "coin", params)
                                    }
                                    else -> {
                                        // The count is raised before the dialog shows, so even a
                                        // cancelled confirmation is not asked again.
                                        AppConfig.getInstance().setSayHiConfirmCount(activity, AppConfig.getInstance().getSayHiConfirmCount(activity) + 1)
                                        DialogUtils.showSayHiCoinDialog(activity, user, object : CoinUnlockDialog.Listener {
                                            override fun onCancel() {}

                                            override fun onConfirm() {
                                                sendHi(user, "coin", params)
                                            }
                                        })
                                    }
                                }
                            } else if (UserBlockHelper.isBlocked(it.id, user.id)) {
                                DialogUtils.showActionDialog(activity, "", getString(R.string.tw_unblock_required), { view -> unblockVideoUserClick(activity, user, view) }, null)
                            } else {
                                // Only a finished ad sends the hi, tagged "ads"; closing the
                                // dialog without it sends nothing.
                                DialogUtils.showWatchAdDialog(activity, "say_hi", object : OutOfCoinDialog.OnCloseListener {
                                    override fun onAdFinished() {
                                        sendHi(user, "ads", params)
                                    }
                                })
                            }
                        }
                        else -> (activity as BaseTwineActivity).showInteractionRestricted()
                    }
                }
            }
        }
    }

    /**
     * Tracks the interaction, sends the charm through a BaseTwineActivity host, and plays the
     * heart feedback only if the session already reports the user as liked once sendCharm returns.
     */
    fun sendHi(feedUser: FeedUser, sendHiBy: String, trackingParams: MutableMap<String, Any>) {
        InteractionTracker.track("videos")
        if (activity is BaseTwineActivity) {
            // This writes into the caller's map, so the same map passed again keeps the latest
            // "charm_option".
            trackingParams["charm_option"] = sendHiBy
            (activity as BaseTwineActivity).sendCharm(feedUser, trackingParams, "ALL_SCREEN")
        }
        if (SessionManager.getInstance().hasLiked(feedUser.id)) {
            binding.heartAnimation.playAnimation()
            // showHeartAnimation only starts the slide-in when the indicator is GONE, so a
            // repeated hi does not restart it.
            showHeartAnimation()
            binding.fabLike.setImageResource(R.drawable.ic_heart_filled)
        }
    }

    /**
     * Public, and also called from the fabHi gesture detector's single tap.
     */
    fun onHiClicked() {
        runWithActivity { h -> onSayHiClicked(h) }
    }

    /**
     * An uploadBlockedUntil that parses to a future instant posts a cooldown dialog and stops. An
     * empty value, an unparseable one, or a past instant goes on to the camera.
     */
    private fun checkUploadAllowed(activity: FragmentActivity) {
        val session = SessionManager.getInstance().currentUser
        if (session != null && !TextUtils.isEmpty(session.uploadBlockedUntil)) {
            val nextUpload = DateParser.parse(session.uploadBlockedUntil)
            if (nextUpload != null) {
                val now = Date()
                // Compared in milliseconds; a block that ends exactly now counts as over.
                if (nextUpload.time - now.time > 0) {
                    val dialog = UploadCooldownDialog.newInstance(session.uploadBlockedUntil)
                    // The dialog is posted on the event bus rather than shown here, so whoever
                    // subscribes to it does the showing.
                    EventBusHelper.getDefault().post(dialog)
                    return
                }
            }
        }

        setUploadTutorialVisible(false)
        if (activity is BaseTwineActivity) {
            // Only a BaseTwineActivity host can open the camera; the capture comes back through
            // startCamera and onVideoPicked.
            activity.openCamera(this, 1, false)
        }
    }

    private fun onUploadTap() {
        runWithActivity { h -> checkUploadAllowed(h) }
    }

    private fun openProfile() {
        runWithActivity { h -> openProfileInternal(h) }
    }

    /**
     * The video is read inside the pending action, so it uses whichever page is current when the
     * action runs, not when the tap happened.
     */
    private fun openProfileInternal(activity: FragmentActivity) {
        if (activity is BaseTwineActivity) {
            activity.runOnUiThreadAction(object : PendingAction() {
                override fun run() {
                    val video = pagerAdapter?.getVideo(binding.viewpager.currentItem)?.data
                    video?.user?.let { user ->
                        FeedProfileActivity.start(activity, user.id, "videos_profile")
                    }
                }
            })
        }
    }

    private fun openUserMenu() {
        runWithActivity { h -> showUserMenu(h) }
    }

    /**
     * Builds a FeedUser with only the id (0 when the video has no user) for the profile actions
     * dialog, which calls back onBlock or onReport.
     */
    private fun showUserMenu(activity: FragmentActivity) {
        val currentIndex = binding.viewpager.currentItem
        pagerAdapter?.let { adapter ->
            adapter.getVideo(currentIndex)?.data?.let { video ->
                val feedUser = FeedUser()
                feedUser.setId(video.user?.id ?: 0)
                feedUser.setFromFeed(true)
                DialogUtils.showProfileActions(activity, feedUser, this)
            }
        }
    }

    override fun onBlock() {
        runWithActivity { h -> toggleBlockUser(h) }
    }

    /**
     * Chooses the confirm text and action from the current block state: confirming unblocks a
     * blocked user and blocks any other.
     */
    private fun toggleBlockUser(activity: FragmentActivity) {
        pagerAdapter?.let { adapter ->
            adapter.getVideo(binding.viewpager.currentItem)?.data?.let { video ->
                val session = SessionManager.getInstance().currentUser
                val user = FeedUser().apply {
                    setId(video.user?.id ?: 0)
                    setInboxUserId(video.user?.inboxUserId ?: 0)
                    setFromFeed(true)
                }
                // With no session, session?.id passes null to isBlocked.
                if (UserBlockHelper.isBlocked(session?.id, user.id)) {
                    DialogUtils.showConfirmDialog(activity, "", getString(R.string.tw_confirm_unblock_user), { unblockUserClick(activity, user, it) }, null)
                } else {
                    DialogUtils.showConfirmDialog(activity, "", getString(R.string.tw_confirm_block_user), { blockUserClick(activity, user, it) }, null)
                }
            }
        }
    }

    /**
     * Blocking a user who has an inbox conversation goes through leaveConversation; any other user
     * is blocked directly.
     */
    private fun blockUserClick(activity: FragmentActivity, feedUser: FeedUser, view: View) {
        // Users with an existing conversation go through leaveConversation; the rest use
        // plain blockUser.
        if ((activity.application as TwineApplication).inboxService.getConversationByUser(feedUser.inboxUserId) != null) {
            (activity as BaseTwineActivity).leaveConversation(feedUser.id, feedUser.inboxUserId)
        } else {
            (activity as BaseTwineActivity).blockUser(feedUser.id, feedUser.inboxUserId)
        }
    }

    private fun unblockUserClick(activity: FragmentActivity, feedUser: FeedUser, view: View) {
        (activity as BaseTwineActivity).unblockUser(feedUser.id, feedUser.inboxUserId)
    }

    /**
     * Same unblock as unblockUserClick, but for the VideoUser used in the say-hi flow.
     */
    private fun unblockVideoUserClick(activity: FragmentActivity, feedUser: VideoUser, view: View) {
        (activity as BaseTwineActivity).unblockUser(feedUser.id, feedUser.inboxUserId)
    }

    override fun onReport() {
        runWithActivity { h -> showReportDialog(h) }
    }

    /**
     * The current video's user is captured first, so the report dialog only opens when a video
     * with a user is on screen.
     */
    private fun showReportDialog(activity: FragmentActivity) {
        val currentIndex = binding.viewpager.currentItem
        var videoUser: FeedUser? = null
        pagerAdapter?.let { adapter ->
            adapter.getVideo(currentIndex)?.data?.let { video ->
                videoUser = video.user
            }
        }
        videoUser?.let {
            val username = it.name
            ReportDialog.show(activity, it.id, it.inboxUserId, username)
        }
    }

    /**
     * Shows the say-hi indicator with the slide-in animation only when it is GONE; an INVISIBLE or
     * visible indicator is left unchanged.
     */
    private fun showHeartAnimation() {
        if (binding.sayHiIndicator.getVisibility() == View.GONE) {
            binding.sayHiIndicator.setVisibility(View.VISIBLE)
            binding.sayHiIndicator.startAnimation(slideInAnimation)
        }
    }

    /**
     * Launches through cameraResultLauncher so the result reaches onVideoPicked.
     */
    override fun startCamera(intent: Intent) {
        cameraResultLauncher.launch(intent)
    }

    /**
     * Handles the buttons that use the fragment as their listener. The unlock button's !! throws
     * if no user is signed in.
     */
    override fun onClick(view: View?) {
        if (view == binding.btnCoins) {
            startActivity(GetCoinsActivity.newIntent(requireContext(), "sidebar"))
        } else if (view == binding.btnMore) {
            openUserMenu()
        } else if (view == binding.tvUploadTutorial) {
            setUploadTutorialVisible(false)
        } else if (view == binding.lockedLayout.btnUnlock) {
            openUnlockScreen(SessionManager.getInstance().currentUser!!.unlockType, false)
        }
    }

    /** The locked feed's way out: the Power Account screen, whatever the unlock type names. */
    private fun openUnlockScreen(unlockType: String?, fromPush: Boolean) {
        startActivity(PowerAccountActivity.createIntent(requireContext(), if (fromPush) "push_notification" else screenName))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started.
        cameraResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onVideoPicked(result) }
    }

    override fun onRefresh() {
        // Pull-to-refresh asks the view model to load with true; the spinner stops through the
        // refreshing observer.
        viewModel.loadVideos(true)
    }

    /**
     * Null hides every overlay control. A video shows them, and when it has a user the like icon,
     * say-hi indicator and name/avatar are set from that user and the session.
     */
    private fun bindVideo(video: FeedVideo?) {
        // INVISIBLE rather than GONE keeps the controls' space in the layout while there is no
        // video.
        val visibility = if (video != null) View.VISIBLE else View.INVISIBLE
        binding.btnMore.setVisibility(visibility)
        binding.sayHiIndicator.setVisibility(visibility)
        binding.fabMessage.setVisibility(visibility)
        binding.fabHi.setVisibility(visibility)
        binding.fabLike.setVisibility(visibility)
        binding.fabUpload.setVisibility(visibility)
        binding.imageViewProfile.setVisibility(visibility)
        binding.ivVerified.setVisibility(visibility)
        binding.tvNameAge.setVisibility(visibility)

        video?.let {
            val user = it.user ?: return@let
            val session = SessionManager.getInstance().currentUser
            if (session != null) {
                when {
                    // The heart is filled when any one of three holds: the user is liked, a hi was
                    // sent, or the session records a like for this id.
                    user.isLiked || user.isHiSent || session.hasLiked(user.id) -> {
                        binding.fabLike.setImageResource(R.drawable.ic_heart_filled)
                    }
                    else -> {
                        binding.fabLike.setImageResource(R.drawable.ic_heart_no_fill)
                    }
                }
                // Overrides the visibility set above, so with a session the indicator tracks
                // isHiSent. Without a session it keeps the generic visibility.
                if (user.isHiSent) {
                    binding.sayHiIndicator.setVisibility(View.VISIBLE)
                } else {
                    binding.sayHiIndicator.setVisibility(View.GONE)
                }
            }
            bindUserInfo(user)
        }
    }

    private fun bindUserInfo(user: VideoUser) {
        // Year difference only, ignoring the birth month and day, so before the birthday it is one
        // higher than the exact age.
        val age = Calendar.getInstance().get(Calendar.YEAR) - user.birthYear
        binding.ivVerified.setVisibility(if (user.isVerified) View.VISIBLE else View.GONE)
        // Locale.US keeps the age digits in ASCII whatever the device locale.
        binding.tvNameAge.setText(String.format(Locale.US, "%s, %d", user.name, age))
        ImageLoader.with(this)
            .load(user.avatarUrl)
            .placeholder(R.drawable.profile_place_holder)
            .into(binding.imageViewProfile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the page callback so it stops touching this view's binding after the view is
        // destroyed.
        binding.viewpager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. Init ViewModel & Databinding
        viewModel = ViewModelProvider(this).get(FeedVideoViewModel::class.java)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)

        setupViews()

        // 2. Observer: Hiện hướng dẫn upload
        viewModel.showUploadTutorial.observe(viewLifecycleOwner) { setUploadTutorialVisible(it) }

        viewModel.hasVideos.observe(viewLifecycleOwner) { updateVideosLayout(it) }

        // 4. Observer: Cập nhật user của video hiện tại
        viewModel.updatedUserId.observe(viewLifecycleOwner) {
            val currentIndex = binding.viewpager.currentItem
            refreshPageState() // Check lock lại

            if (currentIndex >= 0) {
                pagerAdapter?.let { adapter ->
                    adapter.getVideo(currentIndex)?.data?.let { video ->
                        if (video.user?.id == it) {
                            bindVideo(video)
                        }
                    }
                }
            }
        }

        // 5. Observer: Load List Video
        viewModel.videosResult.observe(viewLifecycleOwner) { result ->
            runWithActivity {
                val currentIndex = binding.viewpager.currentItem

                // Recreating clears the pager with setAdapter(null) first, then attaches and fills
                // the new adapter; otherwise the new list goes into the existing adapter. In both
                // cases the index read before the submit is restored afterwards.
                if (result?.recreateAdapter == true) {
                    // TH1: Tạo lại Adapter
                    pagerAdapter = FeedVideoPagerAdapter(
                        childFragmentManager, lifecycle,
                        FeedTypes.getAdInterval(FeedTypes.FeedType.VIDEOS)
                    )
                    binding.viewpager.setAdapter(null)
                    binding.viewpager.setAdapter(pagerAdapter)
                    pagerAdapter?.submitVideos(result.videos)
                } else {
                    // TH2: Giữ nguyên Adapter cũ
                    pagerAdapter?.submitVideos(result?.videos)
                }

                // Khôi phục vị trí
                binding.viewpager.setCurrentItem(currentIndex)

                // Gọi refresh lock
                refreshPageState()

                // The overlay is rebound for the restored index after the new data is in place,
                // because selecting the same page again does not necessarily fire onPageSelected.
                if (currentIndex >= 0) {
                    pagerAdapter?.let { adapter ->
                        adapter.getVideo(currentIndex)?.data?.let { bindVideo(it) }
                    }
                }
            }
        }

        // 6. Observer: Reset adapter
        viewModel.resetEvent.observe(viewLifecycleOwner) {
            // Empties the adapter and redraws all pages at once.
            pagerAdapter?.clear()
            pagerAdapter?.notifyDataSetChanged()
        }

        // 7. Observer: Full Loading. Once loaded, the layout follows hasVideos, as updateVideosLayout does.
        viewModel.fullLoading.observe(viewLifecycleOwner) {
            // While loading, only the progress bar shows. Afterwards the videos or empty layout
            // follows hasVideos, with null counting as no videos.
            binding.progressBar.setVisibility(if (it == true) View.VISIBLE else View.GONE)
            binding.layoutVideos.setVisibility(if (it != true && viewModel.hasVideos.value == true) View.VISIBLE else View.GONE)
            binding.layoutEmpty.setVisibility(if (it != true && viewModel.hasVideos.value != true) View.VISIBLE else View.GONE)
        }

        // 8. Observer: Refresh Control
        viewModel.refreshing.observe(viewLifecycleOwner) {
            // A null value stops the refresh spinner.
            binding.swipeRefreshLayout.setRefreshing(it ?: false)
        }

        // 9. Observer: Overlay
        viewModel.locked.observe(viewLifecycleOwner) {
            // Null or false hides the overlay, and true shows it and pauses playback.
            setOverlayVisible(it)
        }

        // Starts loading only after every observer above is attached.
        viewModel.start()
    }
}
