package com.mingle.twine.models.eventbus;

/** Posted when the user was hidden from or shown in feed search. */
public class FeedSearchHiddenChanged {
    private final boolean hidden;

    public FeedSearchHiddenChanged(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSearchVisible() {
        return !hidden;
    }
}
