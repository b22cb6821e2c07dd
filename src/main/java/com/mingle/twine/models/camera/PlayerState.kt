/*
 * Names the five playback states a player can be in.
 */
package com.mingle.twine.models.camera

enum class PlayerState {
    STATE_NONE, STATE_STOPPED, STATE_BUFFERING, STATE_PLAYING, STATE_PAUSED
}
