package com.mingle.twine.models.eventbus;

/** Posted when the stored list of fans changed. */
public class MyFansUpdatedEvent {
}
