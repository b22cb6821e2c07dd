package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/** Posted when the new flag or online status of a user who viewed me changed. */
public class ViewedMeStatusChangedEvent {
    private final FeedUser user;

    public ViewedMeStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
