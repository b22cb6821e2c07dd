package com.mingle.twine.models.eventbus;

/** Posted when the session user was reloaded from the server. */
public class UserReloadedEvent {
}
