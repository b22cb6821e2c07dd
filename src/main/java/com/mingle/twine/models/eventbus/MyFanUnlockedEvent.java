package com.mingle.twine.models.eventbus;

/** Posted when one fan was unlocked. */
public class MyFanUnlockedEvent {
    private final int userId;

    public MyFanUnlockedEvent(int userId) {
        this.userId = userId;
    }
}
