package com.mingle.twine.models.eventbus;

/** Posted when stored notifications changed; the list is reloaded. */
public class ReloadNotifications {
}
