package com.mingle.twine.models.eventbus;

/** Posted when the count of unread charms changed. */
public class UnreadCharmsCountChangedEvent {
}
