/*
 * Calls onDebouncedClick only when the inherited isTooSoon check, built from the given time,
 * returns false.
 */
package app.util

import android.view.View
import listeners.ClickDebouncer

abstract class DebouncedClickListener(time: Long) : ClickDebouncer(time),
    View.OnClickListener {

    final override fun onClick(v: View?) {
        if (!this.isTooSoon()) {
            onDebouncedClick(v)
        }
    }

    abstract fun onDebouncedClick(v: View?)

}
