package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/** Posted when the new flag or online status of one of the user's fans changed. */
public class MyFanStatusChangedEvent {
    private final FeedUser user;

    public MyFanStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
