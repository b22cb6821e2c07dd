package com.mingle.twine.models.camera

import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.mingle.twine.views.scalableview.CustomExoPlayerView
import com.mingle.twine.views.scalableview.ScalableType
import com.google.android.exoplayer2.video.VideoSize

/**
 * Binds one VideoPlayer to one view. A URI can be requested before the view's texture exists; it
 * is played once the texture appears.
 */
class VideoController(
    private val videoPlayer: VideoPlayer,
    private val videoView: CustomExoPlayerView
) : LifecycleEventObserver {
    private var currentUri: Uri? = null
    private var surface: Surface? = null
    private val videoListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            videoView.setContentWidth(videoSize.width)
            videoView.setContentHeight(videoSize.height)
            videoView.setScalableType(ScalableType.CENTER_CROP)
        }

        // videoPlayer.pause() runs as soon as the first frame is rendered, so the view holds that
        // frame instead of continuing playback.
        override fun onRenderedFirstFrame() {
            videoPlayer.pause()
        }
    }
   private val playerListener = object :  IPlayer.PlayerCallback{
        override fun onPlayerReady(exoPlayer: ExoPlayer) {
            // The listener and surface are attached only if the texture already exists. A new
            // Surface is wrapped around the texture on every ready event, and the one it replaces
            // is released once the player has let it go.
            if (videoView.surfaceTexture != null) {
                exoPlayer.addListener(videoListener)
                val old = surface
                surface = Surface(videoView.surfaceTexture)
                exoPlayer.setVideoSurface(surface)
                old?.release()
            }
        }

        override fun onPlaybackState(state: PlaybackState) {}
        // VideoPlayer fires this after playback ends and the player has been released, so play()
        // builds a new player and the same URI starts again.
        override fun onUriSelected(finalUri: Uri) {
            videoPlayer.play(finalUri)
        }

        override fun onUriChanged(oldUri: Uri?, uri: Uri) {}

        override fun onError(message: String) {}
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // destroy() clears all callbacks, so the listener is registered again here.
                // addCallback ignores duplicates, so repeated resumes don't register it twice.
                videoPlayer.addCallback(playerListener)
            }
            Lifecycle.Event.ON_PAUSE -> {
                videoPlayer.pause()
            }
            Lifecycle.Event.ON_DESTROY -> {
                videoPlayer.destroy()
            }
            else -> {}
        }
    }

    init {
        videoView.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Plays a URI that loadUri stored while no texture was available.
                if (currentUri != null) {
                    loadUri(currentUri!!)
                }
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}
            // The player drawing on the texture is released with it, so the URI played again on a
            // new texture builds a new player, whose ready event hands it that texture. Returning
            // true lets the view release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                videoPlayer.stop()
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        })

        videoPlayer.addCallback(playerListener)
    }

     /**
      * The URI is always stored, but play() is called only when a texture exists.
      */
     fun loadUri(uri: Uri) {
        currentUri = uri
        if (hasSurface()) {
            videoPlayer.play(uri)
        }
    }

    private fun hasSurface(): Boolean {
        return videoView.surfaceTexture != null
    }

    fun addCallback(callback: IPlayer.PlayerCallback) {
        videoPlayer.addCallback(callback)
    }

    fun isPlaying(): Boolean {
        return videoPlayer.isPlaying()
    }

    fun pause() {
        videoPlayer.pause()
    }
}
