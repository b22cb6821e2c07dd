package com.mingle.twine.gallery.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that first offers each touch to a handler; a touch the handler claims skips the list. */
class DispatchTouchRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface OutsideTouchHandler {
        fun onOutsideTouch(ev: MotionEvent?): Boolean
    }

    private var touchHandler: OutsideTouchHandler? = null

    fun setOutsideTouchHander(handler: OutsideTouchHandler?) {
        touchHandler = handler
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean =
        touchHandler?.onOutsideTouch(ev) == true || super.dispatchTouchEvent(ev)
}
