package com.mingle.twine.models.eventbus;

/** Posted when fetching the user's location starts (true) or ends (false). */
public class FetchingLocationEvent {
    private final boolean fetching;

    public FetchingLocationEvent(boolean fetching) {
        this.fetching = fetching;
    }

    public boolean isFetching() {
        return fetching;
    }
}
