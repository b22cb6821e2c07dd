package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.FeedUser;

/** Posted when the new flag or online status of a user I liked changed. */
public class PeopleILikedStatusChangedEvent {
    private final FeedUser user;

    public PeopleILikedStatusChangedEvent(FeedUser user) {
        this.user = user;
    }
}
