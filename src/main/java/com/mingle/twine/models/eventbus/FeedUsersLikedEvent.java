package com.mingle.twine.models.eventbus;

import java.util.List;

/** Posted when feed users were liked elsewhere. */
public class FeedUsersLikedEvent {
    private final List<Integer> userIds;

    public FeedUsersLikedEvent(List<Integer> userIds) {
        this.userIds = userIds;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }
}
