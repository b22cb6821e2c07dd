package com.mingle.twine.models.eventbus;

/** Posted when the user's profile info was sent to the server. */
public class UserInfoUpdatedEvent {
}
