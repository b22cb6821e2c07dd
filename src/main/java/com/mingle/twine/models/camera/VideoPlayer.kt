/*
 * Wraps one ExoPlayer that plays a single progressive media URI at a time and passes its events to
 * a list of PlayerCallback listeners with no duplicates. play builds the player lazily or reuses
 * it, loads the URI, reports it through onUriChanged and onPlayerReady, and starts playback. pause
 * only clears playWhenReady, while stop and destroy release the player so the next play builds a
 * new one. The inner listener turns player errors into messages and, when a clip ends, releases
 * the player and reports the URI again through onUriSelected.
 */
package com.mingle.twine.models.camera

import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import java.util.ArrayList

class VideoPlayer(private val context: Context) : IPlayer {

    /**
     * Last URI passed to play; it is kept after stop, so the state snapshot and the end-of-clip
     * report still name it.
     */
    var currentUri: Uri? = null
        private set
    private var exoPlayer: ExoPlayer? = null
    private val playerCallbacks: MutableList<IPlayer.PlayerCallback> = ArrayList()
    private val eventListener = ExoPlayerEventListener()
    /**
     * Created once in init; acquired each time play loads a URI, and released by releasePlayer
     * whenever it is held.
     */
    private val wifiLock: WifiManager.WifiLock
    /**
     * Set once the player is released through stop or destroy and never cleared, so from then on a
     * null player reads as STOPPED rather than NONE.
     */
    private var exoPlayerNullIsStopped = false


    private fun notifyUriSelected(uri: Uri) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onUriSelected(uri)
        }
    }

    private fun notifyError(errorMessage: String) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onError(errorMessage)
        }
    }

    private fun notifyUriChanged(oldUri: Uri?, uri: Uri) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onUriChanged(oldUri, uri)
        }
    }


    /**
     * Hands the live player to each callback so it can attach listeners or a video surface; does
     * nothing when there is no player.
     */
    private fun notifyPlayerReady() {
        if (exoPlayer != null) {
            for (playerCallback in playerCallbacks) {
                playerCallback.onPlayerReady(exoPlayer!!)
            }
        }
    }

    private fun notifyPlaybackState(playbackState: PlaybackState) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onPlaybackState(playbackState)
        }
    }

    /**
     * With false the player is kept and only the Wi-Fi lock is dropped; with true the player is
     * also released and nulled, so the next play builds a new one.
     */
    private fun releasePlayer(releasePlayer: Boolean) {
        val player = exoPlayer
        if (releasePlayer && player != null) {
            player.release()
            player.removeListener(eventListener)
            exoPlayer = null
            exoPlayerNullIsStopped = true
        }
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    /**
     * A callback equal to one already added is ignored, so it still gets one notification per
     * event.
     */
    fun addCallback(playerCallback: IPlayer.PlayerCallback) {
        if (!playerCallbacks.contains(playerCallback)) {
            playerCallbacks.add(playerCallback)
        }
    }

    val playbackState: PlaybackState
        get() {
            var state: PlayerState = PlayerState.STATE_NONE
            val player = exoPlayer
            // With no player the state is STOPPED after a release and NONE before any player was
            // built.
            if (player == null) {
                return if (exoPlayerNullIsStopped) {
                    PlaybackState(PlayerState.STATE_STOPPED, currentUri)
                } else {
                    PlaybackState(PlayerState.STATE_NONE, currentUri)
                }
            }
            // ENDED and IDLE both report PAUSED. READY reports PLAYING or PAUSED depending on playWhenReady.
            when (player.playbackState) {
                Player.STATE_BUFFERING -> state = PlayerState.STATE_BUFFERING
                Player.STATE_READY -> {
                    state = if (player.playWhenReady) {
                        PlayerState.STATE_PLAYING
                    } else {
                        PlayerState.STATE_PAUSED
                    }
                }
                Player.STATE_ENDED -> state = PlayerState.STATE_PAUSED
                Player.STATE_IDLE -> state = PlayerState.STATE_PAUSED
            }
            return PlaybackState(state, currentUri)
        }

    /**
     * Keeps the player and its position, so a later play with the same URI resumes instead of
     * reloading.
     */
    fun pause() {
        val player = exoPlayer
        player?.setPlayWhenReady(false)
        releasePlayer(false)
    }

    fun play(uri: Uri) {
        // The URI is reloaded when nothing was played yet, the URI differs or the player was
        // released. Example: play(A), pause, play(A) skips this block and only resumes; play(B)
        // then reports onUriChanged(A, B) and loads B into the same player.
        if (currentUri == null || currentUri != uri || exoPlayer == null) {
            notifyUriChanged(currentUri, uri)
            currentUri = uri
            // Drops a lock still held from the previous load before it is acquired again below.
            releasePlayer(false)
            if (exoPlayer == null) {
                val renderersFactory = DefaultRenderersFactory(context)
                val loadControl = DefaultLoadControl()
                val trackSelector = DefaultTrackSelector(context)
                exoPlayer = ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build()
                exoPlayer!!.addListener(eventListener)
            }
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build()
            // The false argument tells ExoPlayer not to manage audio focus itself.
            if (exoPlayer != null) exoPlayer!!.setAudioAttributes(audioAttributes, false)

            val dataSourceFactory = DefaultDataSource.Factory(context)
            val extractorsFactory = DefaultExtractorsFactory()
            val mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri))
            if (exoPlayer != null) exoPlayer!!.setMediaSource(mediaSource)
            if (exoPlayer != null) exoPlayer!!.prepare()
            notifyPlayerReady()
            wifiLock.acquire()
        }
        if (exoPlayer != null) exoPlayer!!.setPlayWhenReady(true)
    }

    fun destroy() {
        clearCallbacks()
        releasePlayer(true)
    }

    /**
     * Reports playWhenReady rather than actual output, so a buffering player with playWhenReady
     * set counts as playing.
     */
    fun isPlaying(): Boolean {
        return exoPlayer != null && exoPlayer!!.playWhenReady
    }

    fun clearCallbacks() {
        playerCallbacks.clear()
    }

    init {
        wifiLock = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            "academy_audio_lock"
        )
    }

    fun stop() {
        releasePlayer(true)
    }

    private inner class ExoPlayerEventListener : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        override fun onTracksChanged(trackGroups: Tracks) {}
        override fun onIsLoadingChanged(isLoading: Boolean) {}
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        override fun onRepeatModeChanged(repeatMode: Int) {}
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        /**
         * Only the three typed causes are unwrapped. Any other type, or a PlaybackException that
         * is not an ExoPlaybackException, falls back to the error's own string, and a null cause
         * message becomes the text null.
         */
        override fun onPlayerError(error: PlaybackException) {
            val errorString: String
            errorString = if (error is ExoPlaybackException) {
                when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> {
                        error.sourceException.message.toString()
                    }
                    ExoPlaybackException.TYPE_RENDERER -> {
                        error.rendererException.message.toString()
                    }
                    ExoPlaybackException.TYPE_UNEXPECTED -> {
                        error.unexpectedException.message.toString()
                    }
                    else -> {
                        "Unknown: $error"
                    }
                }
            } else {
                "Unknown: $error"
            }
            notifyError("ExoPlayer error $errorString")
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
        }

        override fun onPlaybackStateChanged(state: Int) {
            // On end the player is released and then the URI is reported through onUriSelected. A
            // callback that calls play with that URI gets a new player, because play reloads
            // whenever exoPlayer is null.
            if (state == Player.STATE_ENDED) {
                stop()
                if (currentUri != null) {
                    notifyUriSelected(currentUri!!)
                }
            } else {
                // Every other state is sent as a new snapshot from playbackState.
                notifyPlaybackState(playbackState)
            }
        }
    }
}
