package com.mingle.twine.models.eventbus;

/** Posted when a feed user was blocked or reported and leaves the feeds. */
public class RemoveFeedUserEvent {
    private int userId;
    private int inboxUserId;
    private int position;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
