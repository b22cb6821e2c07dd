/*
 * Gives a state and URI pair value equality, so two separate snapshots with the same state and URI
 * compare equal.
 */
package com.mingle.twine.models.camera

import android.net.Uri

// Player state together with the URI it applies to.
class PlaybackState(val state: PlayerState, private val uri: Uri?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaybackState) return false

        if (state != other.state) return false
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        // A null uri adds 0, in line with equals treating two null URIs as equal.
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlaybackState(state=$state, uri=$uri)"
    }
}
