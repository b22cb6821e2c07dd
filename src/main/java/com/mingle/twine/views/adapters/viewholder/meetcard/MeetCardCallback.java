package com.mingle.twine.views.adapters.viewholder.meetcard;

import com.mingle.twine.models.FeedUser;

/** Hears which card came on top of the deck: its user, or null for a card without one. */
public interface MeetCardCallback {
    void onFeedUserShown(FeedUser feedUser);
}
