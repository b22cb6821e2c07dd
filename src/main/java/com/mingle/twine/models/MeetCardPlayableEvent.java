package com.mingle.twine.models;

/** Posted when the Meet cards come into view (true) or leave it (false). */
public class MeetCardPlayableEvent {
    private final boolean playable;

    public MeetCardPlayableEvent(boolean playable) {
        this.playable = playable;
    }
}
