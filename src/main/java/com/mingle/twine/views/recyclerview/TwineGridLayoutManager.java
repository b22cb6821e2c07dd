package com.mingle.twine.views.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A grid whose scrolling can be frozen, e.g. while a selection is made over it. */
public class TwineGridLayoutManager extends GridLayoutManager {
    private boolean frozen;

    public TwineGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    @Override
    public boolean canScrollVertically() {
        return !frozen && super.canScrollVertically();
    }
}
