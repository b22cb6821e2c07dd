package com.mingle.twine.models.eventbus;

/** Posted when the feed filter (looking for) was saved; the deck is rebuilt. */
public class FeedUserFilterChanged {
}
