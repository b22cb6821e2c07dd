package com.mingle.twine.gallery.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A panel dragged up and down by touch: collapsed it sits margin px down from its parent's top, expanded
 * at the top. A drag ends at the nearer of the two.
 */
class DragablePhotoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface DragListener {
        fun onExpandedChanged(expanded: Boolean)
    }

    private var listener: DragListener? = null
    private var margin = 0
    private var expanded = false
    private var downY = Float.NaN
    private var downTranslation = 0f

    fun setListner(listener: DragListener?) {
        this.listener = listener
    }

    fun setMargin(margin: Int) {
        this.margin = margin
        if (!expanded) translationY = margin.toFloat()
    }

    fun setMinHeight(minHeight: Int) {
        minimumHeight = minHeight
    }

    fun setParentHeight(parentHeight: Int) {
        layoutParams = layoutParams.apply { height = parentHeight }
    }

    fun isExpanded() = expanded

    fun collapse() = settle(false)

    private fun settle(expand: Boolean) {
        animate().translationY(if (expand) 0f else margin.toFloat()).setDuration(200).start()
        if (expanded != expand) {
            expanded = expand
            listener?.onExpandedChanged(expand)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled || event == null) return false
        // A drag may be handed over from the grid after it began, so its first event of any kind starts it.
        if (downY.isNaN()) {
            downY = event.rawY
            downTranslation = translationY
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                translationY = (downTranslation + event.rawY - downY).coerceIn(0f, margin.toFloat())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                downY = Float.NaN
                settle(translationY < margin / 2f)
            }
        }
        return true
    }
}
