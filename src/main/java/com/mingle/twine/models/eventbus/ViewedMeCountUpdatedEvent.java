package com.mingle.twine.models.eventbus;

/** Posted when the count of new profile viewers changed. */
public class ViewedMeCountUpdatedEvent {
}
