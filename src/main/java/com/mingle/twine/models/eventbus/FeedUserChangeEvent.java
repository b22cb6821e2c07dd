package com.mingle.twine.models.eventbus;

/** Posted when the user acted on a feed user (like, hi, rewind) in the given feed context. */
public class FeedUserChangeEvent {
    private final int userId;
    private final String feedContext;

    public FeedUserChangeEvent(int userId, String feedContext) {
        this.userId = userId;
        this.feedContext = feedContext;
    }

    public int getUserId() {
        return userId;
    }
}
