package com.mingle.twine.models.eventbus;

/** Posted when a hi (remind) was sent to a feed user. */
public class FeedUserRemindedEvent {
    private final int userId;

    public FeedUserRemindedEvent(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
