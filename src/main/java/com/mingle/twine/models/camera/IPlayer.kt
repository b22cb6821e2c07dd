/*
 * Declares the callbacks a player uses to report readiness, playback state, URI selection and
 * change, and errors. SimplePlayerCallback gives empty bodies so a listener overrides only what it
 * needs.
 */
package com.mingle.twine.models.camera

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer

interface IPlayer {
    interface PlayerCallback {
        fun onPlayerReady(exoPlayer: ExoPlayer)
        fun onPlaybackState(state: PlaybackState)
        fun onUriSelected(finalUri: Uri)
        /**
         * oldUri is null when no URI was set before.
         */
        fun onUriChanged(oldUri: Uri?, uri: Uri)
        fun onError(message: String)
    }

    abstract class SimplePlayerCallback : PlayerCallback {

        override fun onPlayerReady(exoPlayer: ExoPlayer) {}

        override fun onPlaybackState(state: PlaybackState) {}

        override fun onUriSelected(finalUri: Uri) {}

        override fun onUriChanged(oldUri: Uri?, uri: Uri) {}

        override fun onError(message: String) {}
    }
}
