/*
 * Shows one feed entry, either a photo loaded into an image view or a video played by an ExoPlayer
 * onto a texture view, with the thumbnail visible until playback is ready. newInstance puts the
 * media into the arguments, and onViewCreated reads it back and starts loading. The resumed flag
 * and the mode value decide whether a player that reaches STATE_READY starts playing or stays
 * paused. While loading, a ProgressUpdater on the main-thread handler polls every 300 ms to show
 * the buffered percentage. onDestroyView and onPlayerError release the player and cancel that
 * polling.
 */
package app.feed.ui

import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FeedMediaItemBinding
import app.helpers.ErrorLogger
import app.home.BaseAdFragment
import app.util.ImageLoader
import app.util.MediaItemBuilder
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.innovate.SingaporeSocial.R
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo
import com.mingle.twine.views.scalableview.ScalableType
import java.lang.ref.WeakReference
import java.util.Locale
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.video.VideoSize

class FeedMediaItemFragment : BaseAdFragment(),Player.Listener {

    private lateinit var binding: FeedMediaItemBinding
    private var video: UserVideo?=null
    private var photo: UserPhoto?=null
    private var player: ExoPlayer? = null
    private var trackSelector: TrackSelector? = null
    private var handler: Handler? = null
    private var progressUpdater: ProgressUpdater? = null
    /**
     * Set to true at STATE_READY and cleared by releasePlayer; updateProgress stops polling once
     * it is true.
     */
    private var readyToPlay = false

    // Tracks whether the fragment is actively visible
    private var resumed = false
    /**
     * 1 means play, 2 means paused and -1 shows the progress text; STATE_READY auto-plays only
     * while this is 1.
     */
    private var mode = 1
    /**
     * Highest buffered percentage shown so far, so the displayed number never goes down.
     */
    private var lastProgress = 0
    companion object{

        /**
         * The handler queue holds this runnable but only a weak reference to the fragment, so run
         * does nothing once the fragment has been collected.
         */
        private class ProgressUpdater(fragment: FeedMediaItemFragment) : Runnable {

            private val weakReference: WeakReference<FeedMediaItemFragment> =
                WeakReference<FeedMediaItemFragment>(fragment)

            override fun run() {
                val fragment = weakReference.get()
                fragment?.updateProgress()
            }
        }

        @JvmStatic
        fun newInstance(media: UserMedia?): FeedMediaItemFragment{
            val fragment = FeedMediaItemFragment()
            val bundle = Bundle()
            // For null or any other media type the bundle stays empty, so nothing is loaded and
            // the video view is hidden.
            if (media is UserVideo) {
                bundle.putSerializable("video", media)
            }
            if (media is UserPhoto) {
                bundle.putSerializable("photo", media)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun createContentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FeedMediaItemBinding.inflate(inflater,parent,false)
        return  binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // These keys must match the ones newInstance writes.
            video = it.getSerializable("video") as UserVideo?
            photo = it.getSerializable("photo") as UserPhoto?

            if (video != null)
                playVideo()

            if (photo != null){
                ImageLoader.with(this)
                    .load(UserPhoto.getPhotoUrl(photo))
                    .into(binding.mediaImage)

                binding.mediaImage.visibility = View.VISIBLE
            }

            binding.videoView.visibility = if (video==null) View.GONE else View.VISIBLE
        }
    }

    /**
     * The qualifier on trackSelector is needed because inside apply the name would resolve to the
     * player's own property; readyToPlay is reset so a rebuilt player is polled again.
     */
    private fun releasePlayer() {
        player?.apply {
            stop()
            release()
            this@FeedMediaItemFragment.trackSelector = null
            player = null
            readyToPlay = false
        }
    }
    private fun startPlayback() {
        context?.let {
            // An existing player is reused, and only the texture view, media item and polling are
            // set again on each call.
            if (player == null) {
                val trackSelectionFactory = AdaptiveTrackSelection.Factory()
                trackSelector = DefaultTrackSelector(it, trackSelectionFactory)

                player = ExoPlayer.Builder(it).setTrackSelector(trackSelector as DefaultTrackSelector).build()
                player?.addListener(this)
                player?.setVolume(1f)
                player?.setPlayWhenReady(true)
                // Loops the clip endlessly.
                player?.setRepeatMode(Player.REPEAT_MODE_ONE)
            }
            player?.setVideoTextureView(binding.videoView)

            // Resets to play mode so that STATE_READY starts playback if the fragment is resumed.
            mode = 1
            video?.let {
                val videoUri = Uri.parse(UserVideo.getVideoUrl(it))
                val mediaItem = MediaItemBuilder.build(context, videoUri)

                player?.setMediaItem(mediaItem)
                player?.prepare()

                handler = Handler(Looper.getMainLooper())
                progressUpdater = ProgressUpdater(this@FeedMediaItemFragment)
                // The first progress poll runs 300 ms after prepare.
                handler?.postDelayed(progressUpdater!!, 300)
            }
            activity?.window?.setFormat(PixelFormat.UNKNOWN)
        }
    }


    private fun playVideo() {
        ImageLoader.with(this)
            .load(UserVideo.getThumbnailUrl(video))
            .into(binding.mediaImage)
        startPlayback()
    }
    /**
     * Returns true only when the host is MainActivity with the videos tab selected; any other host
     * gives false.
     */
    private fun isVideoTabSelected(): Boolean {
        val activity = activity
        if (activity is MainActivity) {
            val bottomNav = activity.getBottomNavigationView()
            return bottomNav?.selectedItemId == R.id.tab_action_videos
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        if (isVideoTabSelected()){
            resumeOrStart()
        }

        // Video entries reuse a live player, or build a new one when none exists, for example
        // after onPlayerError released it.
        if (video != null) {
            if (player != null) {
                resumeOrStart()
            } else {
                startPlayback()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // pausePlayback sets mode 2, so a later STATE_READY does not restart playback.
        pausePlayback()
    }

    private fun pausePlayback() {
        player?.let {
            it.setPlayWhenReady(false)
            updateOverlay(2)
        }
    }

    private fun updateOverlay(newMode: Int) {
        mode = newMode
        when (mode) {
            1 -> {
                binding.progressText.visibility = View.GONE
                binding.mediaImage.visibility = View.GONE
                player?.setPlayWhenReady(true)
            }
            2 -> {
                binding.progressText.visibility = View.GONE
                player?.setPlayWhenReady(false)
            }
            -1 -> binding.progressText.visibility = View.VISIBLE
        }
    }

    /**
     * With no player this does nothing; a ready player plays and its thumbnail is hidden;
     * otherwise startPlayback sets the media item again and prepares it.
     */
    private fun resumeOrStart() {
        player?.let {
            if (it.getPlaybackState() == Player.STATE_READY) {
                updateOverlay(1) // Auto-play mode
            } else {
                startPlayback()
            }
        }
    }

    /**
     * At STATE_READY a paused fragment keeps the player paused, a resumed one in mode 1 plays, and
     * one in mode 2 stays paused; polling is cancelled here.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> binding.progressText.visibility = View.GONE
            Player.STATE_READY -> {
                readyToPlay = true
                if (!resumed) {
                    player?.setPlayWhenReady(false)
                } else if (mode == 1) {
                    player?.setPlayWhenReady(true)
                }

                binding.progressText.visibility = View.GONE
                binding.mediaImage.visibility = View.GONE

                progressUpdater?.let {
                    handler?.removeCallbacks(it)
                }

            }

        }
    }

    override fun onPlayerError(error: PlaybackException) {
        ErrorLogger.log(error)
        releasePlayer()
        // The polling ends with the player; the next onResume builds a new one.
        progressUpdater?.let {
            handler?.removeCallbacks(it)
        }
        resumeOrStart()
    }

    /**
     * Once readyToPlay is true, this hides the text and returns without reposting, which ends the
     * polling. Otherwise, with lastProgress 40, a buffered value of 55 shows "55 %" and stores 55,
     * while 30 leaves the text unchanged. When player is null the block is skipped but the poll is
     * still reposted.
     */
    private fun updateProgress() {
        player?.let {
            if (readyToPlay) {
                binding.progressText.visibility = View.GONE
                resumeOrStart()
                return
            }

            val progress = it.getBufferedPercentage()
            // lastProgress is never reset, so a lower value after a reload stays hidden until it
            // catches up.
            if (progress >= lastProgress) {
                binding.progressText.visibility = View.VISIBLE
                // Locale.US keeps ASCII digits; the doubled percent sign prints a literal "%".
                binding.progressText.text = String.format(Locale.US, "%d %%", progress)
                lastProgress = progress
            }
        }

        progressUpdater?.let {
            handler?.postDelayed(it, 300)
        }
    }

    /**
     * Passing the video's pixel size lets the scalable view crop it to fill the view.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        binding.videoView.setContentWidth(videoSize.width)
        binding.videoView.setContentHeight(videoSize.height)
        binding.videoView.setScalableType(ScalableType.CENTER_CROP)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The player is released first, and then the pending progress callback is removed, so it
        // cannot run against this view after it is destroyed.
        releasePlayer()

        // Remove progress callback
        progressUpdater?.let {
            handler?.removeCallbacks(it)
        }
    }

}
