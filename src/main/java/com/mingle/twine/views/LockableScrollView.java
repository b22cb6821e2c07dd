/*
 * A scroll view that ignores touches while scrolling is switched off through setScrollEnabled.
 */
package com.mingle.twine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/** A NestedScrollView whose scrolling can be switched off, e.g. while a pager inside it is swiped. */
public class LockableScrollView extends NestedScrollView {
    private boolean scrollEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, super is skipped, so no drag starts and touches go on to the
        // children instead of being taken by the scroll view.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
