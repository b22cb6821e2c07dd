package listeners

import android.os.SystemClock

/**
 * Tells whether a click comes within [time] ms of the last one that was let through.
 */
open class ClickDebouncer(private val time: Long) {
    private var lastClickTime = 0L

    fun isTooSoon(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < time) {
            return true
        }
        lastClickTime = now
        return false
    }
}
