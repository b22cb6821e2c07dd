// Stands in for PlaceHolderView's SwipeViewBuilder (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview;

public class SwipeViewBuilder<S extends SwipePlaceHolderView> {
    private final S view;

    SwipeViewBuilder(S view) { this.view = view; }

    public SwipeViewBuilder<S> setDisplayViewCount(int count) { view.displayViewCount = count; view.refresh(); return this; }

    public SwipeViewBuilder<S> setIsUndoEnabled(boolean enabled) { view.undoEnabled = enabled; return this; }

    public SwipeViewBuilder<S> setWidthSwipeDistFactor(float factor) { view.widthSwipeDistFactor = factor; return this; }

    public SwipeViewBuilder<S> setHeightSwipeDistFactor(float factor) { view.heightSwipeDistFactor = factor; return this; }

    public SwipeViewBuilder<S> setSwipeDecor(SwipeDecor decor) { view.decor = decor; return this; }
}
