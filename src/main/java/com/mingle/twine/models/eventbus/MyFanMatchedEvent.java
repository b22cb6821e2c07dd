package com.mingle.twine.models.eventbus;

/** Posted when a match was handled; the fans list is refreshed. */
public class MyFanMatchedEvent {
}
