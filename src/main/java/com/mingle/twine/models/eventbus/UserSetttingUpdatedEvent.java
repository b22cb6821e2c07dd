package com.mingle.twine.models.eventbus;

/** Posted when the user's settings were saved. */
public class UserSetttingUpdatedEvent {
}
