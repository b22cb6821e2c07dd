package com.mingle.twine.models.eventbus;

/** Posted when the count of new fans changed. */
public class MyFansCountUpdatedEvent {
}
