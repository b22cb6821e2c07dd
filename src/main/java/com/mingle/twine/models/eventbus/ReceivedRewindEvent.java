package com.mingle.twine.models.eventbus;

/** Posted when userId rewound (took back) their like or hi to the user. */
public class ReceivedRewindEvent {
    private final int userId;

    public ReceivedRewindEvent(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
