package com.mingle.twine.models.eventbus;

/** Posted when the user's power (paid) account state changed. */
public class PowerAccountUpdatedEvent {
}
