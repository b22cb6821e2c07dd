/*
 * Plays one feed video inside a fragment with ExoPlayer, drawing frames into a scalable texture
 * view laid over a loaded thumbnail. Creating the view reads the video from the arguments, loads
 * its thumbnail, and builds and prepares a player that starts paused; a 300 ms poll shows the
 * buffered percentage until the player reports READY. The READY callback, the lifecycle callbacks
 * and taps on the view or control button move the shared playbackState between playing and paused
 * through setPlaybackState, which keeps playWhenReady and the control button in step. Errors and
 * view destruction release the player, and a later resume or tap builds a new one.
 */
package app.feed.ui

import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.VideoSize
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.models.FeedVideo
import com.mingle.twine.views.scalableview.ScalableType
import app.feed.databinding.FeedMediaVideoBinding
import app.home.BaseAdFragment
import app.helpers.ErrorLogger
import session.SessionManager
import app.util.ImageLoader
import app.util.MediaItemBuilder
import java.lang.ref.WeakReference
import java.util.Locale

class FeedMediaVideoFragment : BaseAdFragment(), Player.Listener {

    private lateinit var binding: FeedMediaVideoBinding
    private var feedVideo: FeedVideo? = null
    /**
     * True only between onResume and onPause; READY checks it so a video that finishes preparing
     * in the background stays paused.
     */
    private var resumed = false
    private var player: ExoPlayer? = null
    private var handler: Handler? = null
    private var progressRunnable: ProgressRunnable? = null
    /**
     * Highest buffered percentage shown so far.
     */
    private var lastProgress = 0
    // 1 while playing, 2 while paused, -1 shows the progress text
    private var playbackState = 1
    /**
     * Set when the player reaches READY and cleared on release; it gates the control button in
     * pausePlayback and ends the progress poll.
     */
    private var ready = false
    private var trackSelector: DefaultTrackSelector? = null

    companion object {

        /**
         * Stores the video under the "video" key that onViewCreated reads back; a null video gives
         * a fragment that builds a player but never loads media.
         */
        fun newInstance(videoFeed: FeedVideo?): FeedMediaVideoFragment {
            val f = FeedMediaVideoFragment()
            val args = Bundle()
            args.putSerializable("video", videoFeed)
            f.arguments = args
            return f
        }

        /**
         * Lets the nested runnable reach the fragment's private progress update.
         */
        private fun runProgressUpdate(fragment: FeedMediaVideoFragment) {
            fragment.updateProgress()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FeedMediaVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Releases the player and drops the pending poll, so no update touches the binding after the
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()

        if (progressRunnable != null) {
            handler?.removeCallbacks(progressRunnable!!)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        pausePlayback()
    }

    /**
     * IDLE and BUFFERING only adjust overlays, and READY decides whether to start. Example: READY
     * arriving while the fragment is paused leaves playWhenReady false, while READY after onResume
     * on the video tab with state 1 starts playback and hides the control button.
     */
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_IDLE -> binding.progressText.visibility = View.GONE
            Player.STATE_BUFFERING -> binding.controlButton.visibility = View.GONE
            Player.STATE_READY -> {
                ready = true
                if (!resumed) {
                    player?.playWhenReady = false
                } else if (playbackState == 1 && isVideoTabSelected) {
                    player?.playWhenReady = true
                    binding.controlButton.visibility = View.GONE
                }
                binding.progressText.visibility = View.GONE
                binding.thumbnail.visibility = View.GONE

                // Buffering is over, so the percentage poll stops here.
                if (progressRunnable != null) {
                    handler?.removeCallbacks(progressRunnable!!)
                }
            }
        }
    }

    /**
     * The video waits paused behind the control button that the release shows, and its progress
     * poll ends; a tap finds no player and calls initPlayer, which builds a new one. Rebuilding
     * here at once would meet the same error again, without end.
     */
    override fun onPlayerError(error: PlaybackException) {
        ErrorLogger.log(error)
        releasePlayer()
        setPlaybackState(2)
        if (progressRunnable != null) {
            handler?.removeCallbacks(progressRunnable!!)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        // Premium users and other tabs get no auto-start. Otherwise the player usually exists from
        // onViewCreated, so this resumes it, and a new one is built only after a release.
        if (isVideoTabSelected && !isPremiumUser) {
            if (player != null) {
                resumePlayback()
            } else {
                initPlayer()
            }
        }
    }

    /**
     * Passes the decoded frame size to the view so it can scale the picture by center crop.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        binding.playerView.setContentWidth(videoSize.width)
        binding.playerView.setContentHeight(videoSize.height)
        binding.playerView.setScalableType(ScalableType.CENTER_CROP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.playerView.setOnClickListener { onVideoClick(it) }
        binding.controlButton.setOnClickListener { onControlClick(it) }

        // Without arguments, neither the thumbnail nor the player is set up here.
        val args = arguments
        if (args != null) {
            feedVideo = args.getSerializable("video") as FeedVideo?
            showThumbnail()
        }
    }

    /**
     * Builds a player only when none exists; new ones start paused and loop the single item. Each
     * call reattaches the texture view and marks the state as playing so READY will start
     * playback. When a URL is present, it also prepares the media and starts the progress poll.
     */
    private fun initPlayer() {
        val context = context ?: return

        if (player == null) {
            trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
            player = ExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector!!)
                    .build()
            player?.addListener(this)
            player?.volume = 1f
            player?.playWhenReady = false
            player?.repeatMode = Player.REPEAT_MODE_ONE
        }

        player?.setVideoTextureView(binding.playerView)
        playbackState = 1

        val url = feedVideo?.videoUrl
        if (url != null) {
            val uri = Uri.parse(url)
            val mediaSource = MediaItemBuilder.create(context, uri)
            player?.setMediaSource(mediaSource)
            player?.prepare()

            // Polling begins 300 ms after prepare and repeats through updateProgress until READY
            // removes it.
            handler = Handler()
            progressRunnable = ProgressRunnable(this)
            handler!!.postDelayed(progressRunnable!!, 300)
        }

        val window = activity?.window
        window?.setFormat(PixelFormat.UNKNOWN)
    }

    /**
     * Any state other than 1 or 2 is ignored.
     */
    private fun togglePlayback() {
        when (playbackState) {
            1 -> pausePlayback()
            2 -> resumePlayback()
        }
    }

    /**
     * Runs every 300 ms while the player is not ready. Percentages only rise on screen: after 40
     * is shown, a reading of 35 keeps "40 %", while 52 shows "52 %". Once ready, it hides the
     * text, resumes playback and returns without reposting, which ends the poll.
     */
    private fun updateProgress() {
        val player = player

        if (player != null) {
            if (ready) {
                binding.progressText.visibility = View.GONE
                resumePlayback()
                return
            }

            val progress = player.bufferedPercentage

            if (progress >= lastProgress) {
                binding.progressText.visibility = View.VISIBLE
                binding.progressText.text = String.format(Locale.US, "%d %%", progress)
                lastProgress = progress
            }
        }

        // With the player released this still reposts, so only removeCallbacks ends the loop.
        if (progressRunnable != null) {
            handler?.postDelayed(progressRunnable!!, 300)
        }
    }

    /**
     * Does nothing without a player. Clearing ready makes a rebuilt player wait for its own READY,
     * and the shown control button gives the user something to tap to rebuild it.
     */
    private fun releasePlayer() {
        val player = player ?: return

        player.stop()
        player.release()

        trackSelector = null
        this.player = null
        ready = false

        binding.controlButton.visibility = View.VISIBLE
    }

    /**
     * The thumbnail stays on screen until READY hides it; the player is built right after the load
     * starts.
     */
    private fun showThumbnail() {
        ImageLoader.with(this)
                .load(feedVideo?.thumbnailUrl)
                .into(binding.thumbnail)

        initPlayer()
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    /**
     * Does nothing without a player; otherwise it clears playWhenReady and records state 2 through
     * setPlaybackState.
     */
    fun pausePlayback() {
        val player = player ?: return

        player.playWhenReady = false

        if (ready) {
            binding.controlButton.visibility = View.VISIBLE
        }

        setPlaybackState(2)
    }

    /**
     * With no player this builds one, which then waits for READY before playing.
     */
    fun resumePlayback() {
        val player = player

        if (player != null) {
            // Before READY only the playing state is set back; the READY callback starts playback
            // later.
            if (player.playbackState == Player.STATE_READY) {
                setPlaybackState(1)
            } else {
                playbackState = 1
            }
        } else {
            initPlayer()
        }
    }

    private fun onVideoClick(view: View) {
        togglePlayback()
    }

    private fun onControlClick(view: View) {
        togglePlayback()
    }

    /**
     * A missing session user counts as not premium.
     */
    private val isPremiumUser: Boolean
        get() { // Return if the user session is premium
            val currentUser = SessionManager.getInstance().currentUser
            return currentUser?.isPremium ?: false
        }

    /**
     * False when hosted outside MainActivity or when that activity has no bottom navigation view.
     */
    private val isVideoTabSelected: Boolean
        get() { // Return if the video tab is selected
            val activity = activity
            return if (activity is MainActivity) {
                val navigationView = activity.getBottomNavigationView()
                navigationView?.selectedItemId == R.id.tab_action_videos
            } else {
                false
            }
        }

    /**
     * Stores the state and updates the overlays. States 1 and 2 touch playWhenReady and the
     * control button only when a player exists, so with none only the text and thumbnail change.
     */
    private fun setPlaybackState(state: Int) {
        playbackState = state

        when (state) {
            -1 -> {
                binding.progressText.visibility = View.VISIBLE
            }
            1 -> {
                binding.progressText.visibility = View.GONE
                binding.thumbnail.visibility = View.GONE

                // Start playing the video
                val player = player
                if (player != null) {
                    player.playWhenReady = true
                    binding.controlButton.visibility = View.GONE
                }
            }
            2 -> {
                binding.progressText.visibility = View.GONE

                // Stop playing the video
                val player = player
                if (player != null) {
                    player.playWhenReady = false
                    binding.controlButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so a queued poll does not keep it alive; once the fragment is
     * collected, run does nothing and the chain of reposts ends.
     */
    private class ProgressRunnable(fragment: FeedMediaVideoFragment) : Runnable {

        private val fragmentRef: WeakReference<FeedMediaVideoFragment?> = WeakReference(fragment)

        override fun run() {
            val fragment = fragmentRef.get()
            if (fragment != null) runProgressUpdate(fragment)
        }
    }
}
