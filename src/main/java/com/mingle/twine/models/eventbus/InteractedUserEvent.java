package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.InteractionInfo;

/** Posted when the user's interaction (liked, sent hi) with a feed user changed. */
public class InteractedUserEvent {
    private final int userId;
    private final InteractionInfo interaction;

    public InteractedUserEvent(int userId, InteractionInfo interaction) {
        this.userId = userId;
        this.interaction = interaction;
    }

    public int getUserId() {
        return userId;
    }

    public InteractionInfo getInteraction() {
        return interaction;
    }
}
