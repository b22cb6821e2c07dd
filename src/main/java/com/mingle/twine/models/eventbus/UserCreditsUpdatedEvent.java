package com.mingle.twine.models.eventbus;

/** Posted when the user's credits changed. */
public class UserCreditsUpdatedEvent {
}
