package com.mingle.twine.models.eventbus;

/** Posted when the account is banned; the resumed screen opens the banned screen. */
public class BannedEvent {
}
