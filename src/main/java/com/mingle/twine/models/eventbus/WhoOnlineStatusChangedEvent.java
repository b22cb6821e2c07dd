package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/** Posted when the new flag or online status of an online user changed. */
public class WhoOnlineStatusChangedEvent {
    private final FeedUser user;

    public WhoOnlineStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
